/*
 * Binds the six view fields of DriverRunConfirmPickupPopupView by id with required, typed lookups
 * that fail at bind time on a missing or mistyped view, and nulls them in unbind, which may run
 * only once. No click listeners are bound here; the popup's buttons get theirs from the view's
 * configure method.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class DriverRunConfirmPickupPopupView_ViewBinding implements Unbinder {
  private DriverRunConfirmPickupPopupView target;

  public DriverRunConfirmPickupPopupView_ViewBinding(DriverRunConfirmPickupPopupView target) {
    // Searches the target's own hierarchy for the ids.
    this(target, target);
  }

  public DriverRunConfirmPickupPopupView_ViewBinding(DriverRunConfirmPickupPopupView target,
      View source) {
    this.target = target;

    target.driverRunConfirmIcon = Utils.findRequiredViewAsType(source, R.id.driver_run_confirm_icon, "field 'driverRunConfirmIcon'", ImageView.class);
    target.driverRunConfirmTitle = Utils.findRequiredViewAsType(source, R.id.driver_run_confirm_title, "field 'driverRunConfirmTitle'", TextView.class);
    target.driverRunConfirmSubtitle = Utils.findRequiredViewAsType(source, R.id.driver_run_confirm_subtitle, "field 'driverRunConfirmSubtitle'", TextView.class);
    // Both buttons must be AppCompatButton (or a subclass) in the layout, or this lookup fails.
    target.driverRunConfirmAcceptButton = Utils.findRequiredViewAsType(source, R.id.driver_run_confirm_accept_button, "field 'driverRunConfirmAcceptButton'", AppCompatButton.class);
    target.driverRunConfirmDenyButton = Utils.findRequiredViewAsType(source, R.id.driver_run_confirm_deny_button, "field 'driverRunConfirmDenyButton'", AppCompatButton.class);
    target.driverAddressPopup = Utils.findRequiredViewAsType(source, R.id.driver_address_popup, "field 'driverAddressPopup'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    DriverRunConfirmPickupPopupView target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.driverRunConfirmIcon = null;
    target.driverRunConfirmTitle = null;
    target.driverRunConfirmSubtitle = null;
    target.driverRunConfirmAcceptButton = null;
    target.driverRunConfirmDenyButton = null;
    target.driverAddressPopup = null;
  }
}
