/*
 * Looks up the three views of DriverPaymentOfflineHelpFragment by id in the inflated layout and
 * stores them in its fields, then nulls those fields on unbind. ButterKnife.bind in the fragment
 * creates this object and returns it as the Unbinder.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class DriverPaymentOfflineHelpFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by the first unbind, which is how a repeated unbind is detected.
   */
  private DriverPaymentOfflineHelpFragment target;

  public DriverPaymentOfflineHelpFragment_ViewBinding(DriverPaymentOfflineHelpFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or the view is not of the given class,
    // and the quoted text names the field in that error.
    target.driverPaymentOfflineHelpContainer = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_help_container, "field 'driverPaymentOfflineHelpContainer'", RelativeLayout.class);
    target.driverPaymentOfflineHelpImage = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_help_image, "field 'driverPaymentOfflineHelpImage'", ImageView.class);
    target.driverPaymentOfflineHelpText = Utils.findRequiredViewAsType(source, R.id.driver_payment_offline_help_text, "field 'driverPaymentOfflineHelpText'", TextView.class);
  }

  @Override
  public void unbind() {
    DriverPaymentOfflineHelpFragment target = this.target;
    // A second unbind call fails here instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.driverPaymentOfflineHelpContainer = null;
    target.driverPaymentOfflineHelpImage = null;
    target.driverPaymentOfflineHelpText = null;
  }
}
