/*
 * Connects DriverAdsModalFragment's annotated view fields to the inflated layout and later
 * releases them, following ButterKnife's Unbinder contract. The constructor looks up each view by
 * id in the source view and assigns it to the matching field, and unbind nulls those fields again.
 * The target reference acts as a flag: once unbind clears it, a second unbind call fails.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.garmevex.roby.R;

public class DriverAdsModalFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null means the bindings are already released.
     */
    private DriverAdsModalFragment target;

    public DriverAdsModalFragment_ViewBinding(DriverAdsModalFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the layout or the view has
        // another class, and the quoted field description is used in that error message.
        target.driverWaitingPager = Utils.findRequiredViewAsType(source, R.id.driver_waiting_pager, "field 'driverWaitingPager'", ViewPager.class);
        target.driverWaitingPreviousButton = Utils.findRequiredViewAsType(source, R.id.driver_waiting_previous_button, "field 'driverWaitingPreviousButton'", Button.class);
        target.driverWaitingPageIndicator = Utils.findRequiredViewAsType(source, R.id.driver_waiting_page_indicator, "field 'driverWaitingPageIndicator'", TabLayout.class);
        target.driverWaitingNextButton = Utils.findRequiredViewAsType(source, R.id.driver_waiting_next_button, "field 'driverWaitingNextButton'", Button.class);
        target.driverWaitingBottomNavigationBar = Utils.findRequiredViewAsType(source, R.id.driver_waiting_bottom_navigation_bar, "field 'driverWaitingBottomNavigationBar'", LinearLayout.class);
        target.driverWaitingMainContainer = Utils.findRequiredViewAsType(source, R.id.driver_waiting_main_container, "field 'driverWaitingMainContainer'", RelativeLayout.class);
        target.driverWaitingTopIcon = Utils.findRequiredViewAsType(source, R.id.driver_waiting_top_icon, "field 'driverWaitingTopIcon'", ImageView.class);
        target.driverWaitingTopContainer = Utils.findRequiredViewAsType(source, R.id.driver_waiting_top_container, "field 'driverWaitingTopContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        DriverAdsModalFragment target = this.target;
        // A repeated unbind fails here instead of silently nulling fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clears the reference before resetting the fields, so the binding no longer holds the
        // fragment.
        this.target = null;

        // Nulling the fields drops the fragment's references to the destroyed view hierarchy, so
        // those views can be garbage collected.
        target.driverWaitingPager = null;
        target.driverWaitingPreviousButton = null;
        target.driverWaitingPageIndicator = null;
        target.driverWaitingNextButton = null;
        target.driverWaitingBottomNavigationBar = null;
        target.driverWaitingMainContainer = null;
        target.driverWaitingTopIcon = null;
        target.driverWaitingTopContainer = null;
    }
}
