/*
 * Connects ClientWaitingFragment's view fields to the views in its inflated layout and clears them
 * again. The constructor looks up each field by id in the source view and casts it to the field's
 * type. unbind sets every field back to null and drops the target, so the views are reachable from
 * construction until unbind.
 */
package com.garmevex.roby.fragments.main.order.clientWaiting;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.main.map.NoDriverRespondingView;
import com.garmevex.roby.gui.text.BottomDebugView;

public class ClientWaitingFragment_ViewBinding implements Unbinder
{
    /**
     * Holds the fragment until unbind; null afterwards marks the binding as cleared.
     */
    private ClientWaitingFragment target;

    public ClientWaitingFragment_ViewBinding(ClientWaitingFragment target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field if the id is missing or the
        // view has another type, so a layout mismatch shows up at bind time rather than later as a
        // null field.
        target.clientWaitingTopWhiteProgress = Utils.findRequiredViewAsType(source, R.id.client_waiting_top_white_progress, "field 'clientWaitingTopWhiteProgress'", ProgressBar.class);
        target.clientWaitingTopSearchingText = Utils.findRequiredViewAsType(source, R.id.client_waiting_top_searching_text, "field 'clientWaitingTopSearchingText'", TextView.class);
        target.clientWaitingTopContainer = Utils.findRequiredViewAsType(source, R.id.client_waiting_top_container, "field 'clientWaitingTopContainer'", RelativeLayout.class);
        target.clientWaitingPager = Utils.findRequiredViewAsType(source, R.id.client_waiting_pager, "field 'clientWaitingPager'", ViewPager.class);
        target.clientWaitingPreviousButton = Utils.findRequiredViewAsType(source, R.id.client_waiting_previous_button, "field 'clientWaitingPreviousButton'", Button.class);
        target.clientWaitingPageIndicator = Utils.findRequiredViewAsType(source, R.id.client_waiting_page_indicator, "field 'clientWaitingPageIndicator'", TabLayout.class);
        target.clientWaitingNextButton = Utils.findRequiredViewAsType(source, R.id.client_waiting_next_button, "field 'clientWaitingNextButton'", Button.class);
        target.bottomDebugView = Utils.findRequiredViewAsType(source, R.id.bottom_debug_view, "field 'bottomDebugView'", BottomDebugView.class);
        target.clientWaitingBottomContainer = Utils.findRequiredViewAsType(source, R.id.client_waiting_bottom_container, "field 'clientWaitingBottomContainer'", LinearLayout.class);
        target.noDriversView = Utils.findRequiredViewAsType(source, R.id.no_drivers_view, "field 'noDriversView'", NoDriverRespondingView.class);
        target.clientWaitingBottomNavigationBar = Utils.findRequiredViewAsType(source, R.id.client_waiting_bottom_navigation_bar, "field 'clientWaitingBottomNavigationBar'", LinearLayout.class);
    }

    @Override
    public void unbind()
    {
        ClientWaitingFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, code that reads these fields sees null, which is what the no-driver timer's
        // null check on noDriversView guards against.
        target.clientWaitingTopWhiteProgress = null;
        target.clientWaitingTopSearchingText = null;
        target.clientWaitingTopContainer = null;
        target.clientWaitingPager = null;
        target.clientWaitingPreviousButton = null;
        target.clientWaitingPageIndicator = null;
        target.clientWaitingNextButton = null;
        target.bottomDebugView = null;
        target.clientWaitingBottomContainer = null;
        target.noDriversView = null;
        target.clientWaitingBottomNavigationBar = null;
    }
}
