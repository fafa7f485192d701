/*
 * Connects ClientWaitingAdFragment's four view fields to the views of its inflated layout. The
 * constructor looks up each view by id in source and assigns it with the expected type, and unbind
 * sets all four back to null.
 */
package com.garmevex.roby.fragments.main.order.clientWaiting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class ClientWaitingAdFragment_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and cleared by unbind; null means the bindings are already gone.
     */
    private ClientWaitingAdFragment target;

    public ClientWaitingAdFragment_ViewBinding(ClientWaitingAdFragment target, View source) {
        this.target = target;
        target.clientWaitingAdTopContainer = Utils.findRequiredViewAsType(source, R.id.client_waiting_ad_top_container, "field 'clientWaitingAdTopContainer'", LinearLayout.class);
        target.clientWaitingAdItemTitle = Utils.findRequiredViewAsType(source, R.id.client_waiting_ad_item_title, "field 'clientWaitingAdItemTitle'", TextView.class);
        target.clientWaitingAdItemDescription = Utils.findRequiredViewAsType(source, R.id.client_waiting_ad_item_description, "field 'clientWaitingAdItemDescription'", TextView.class);
        target.clientWaitingAdBottomContainer = Utils.findRequiredViewAsType(source, R.id.client_waiting_ad_bottom_container, "field 'clientWaitingAdBottomContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ClientWaitingAdFragment target = this.target;
        // A second call throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.clientWaitingAdTopContainer = null;
        target.clientWaitingAdItemTitle = null;
        target.clientWaitingAdItemDescription = null;
        target.clientWaitingAdBottomContainer = null;
    }
}
