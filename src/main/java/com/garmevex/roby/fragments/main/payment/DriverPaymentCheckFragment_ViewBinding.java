/*
 * Connects DriverPaymentCheckFragment's view fields to an inflated layout. The constructor looks
 * up each view by id in the given root and stores it on the fragment, and unbind clears those same
 * fields. The fragment gets an instance from ButterKnife.bind in onCreateView and keeps it as its
 * Unbinder until onDestroyView.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class DriverPaymentCheckFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields this instance fills; set to null by unbind, which is how a second
     * unbind call is detected.
     */
    private DriverPaymentCheckFragment target;

    public DriverPaymentCheckFragment_ViewBinding(DriverPaymentCheckFragment target, View source) {
        this.target = target;

        // Each lookup is required: if the id is missing from the view tree, Utils throws an
        // IllegalStateException whose message names the field from the description string. The
        // typed variant also fails when the view found is not of the expected class.
        target.driverPaymentCheckTitle = Utils.findRequiredViewAsType(source, R.id.driver_payment_check_title, "field 'driverPaymentCheckTitle'", TextView.class);
        // subContainer is declared as a plain View, so this lookup applies no cast.
        target.subContainer = Utils.findRequiredView(source, R.id.sub_container, "field 'subContainer'");
        target.driverPaymentCheckMethodIcon = Utils.findRequiredViewAsType(source, R.id.driver_payment_check_method_icon, "field 'driverPaymentCheckMethodIcon'", ImageView.class);
        target.driverPaymentCheckMethod = Utils.findRequiredViewAsType(source, R.id.driver_payment_check_method, "field 'driverPaymentCheckMethod'", TextView.class);
        target.driverPaymentCheckPaymentTitle = Utils.findRequiredViewAsType(source, R.id.driver_payment_check_payment_title, "field 'driverPaymentCheckPaymentTitle'", TextView.class);
        target.driverPaymentCheckPrice = Utils.findRequiredViewAsType(source, R.id.driver_payment_check_price, "field 'driverPaymentCheckPrice'", TextView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
        target.driverPaymentCheckNextButton = Utils.findRequiredViewAsType(source, R.id.driver_payment_check_next_button, "field 'driverPaymentCheckNextButton'", Button.class);
        target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", LinearLayout.class);
        target.driverPaymentCheckContainer = Utils.findRequiredViewAsType(source, R.id.driver_payment_check_container, "field 'driverPaymentCheckContainer'", RelativeLayout.class);
        target.driverPaymentCheckInfo = Utils.findRequiredViewAsType(source, R.id.driver_payment_check_info, "field 'driverPaymentCheckInfo'", TextView.class);
        target.driverPaymentCheckResendButton = Utils.findRequiredViewAsType(source, R.id.driver_payment_check_resend_button, "field 'driverPaymentCheckResendButton'", Button.class);
    }

    @Override
    public void unbind() {
        DriverPaymentCheckFragment target = this.target;
        // A second unbind is treated as a programming error and throws instead of being ignored,
        // which is why the fragment nulls its Unbinder after use.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the fragment's references to the destroyed view tree so it can
        // be collected; until the next bind, these fields read as null.
        target.driverPaymentCheckTitle = null;
        target.subContainer = null;
        target.driverPaymentCheckMethodIcon = null;
        target.driverPaymentCheckMethod = null;
        target.driverPaymentCheckPaymentTitle = null;
        target.driverPaymentCheckPrice = null;
        target.scrollView = null;
        target.driverPaymentCheckNextButton = null;
        target.bottomPanel = null;
        target.driverPaymentCheckContainer = null;
        target.driverPaymentCheckInfo = null;
        target.driverPaymentCheckResendButton = null;
    }
}
