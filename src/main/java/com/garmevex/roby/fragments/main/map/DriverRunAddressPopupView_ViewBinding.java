/*
 * Binds the eleven view fields of DriverRunAddressPopupView to views found by id under a source
 * view, and clears them in unbind. The constructor looks up each id with ButterKnife's required,
 * typed lookup, which fails at once if the view is absent or of another class, so every field is
 * non-null once construction returns. unbind may run at most once; after it the target's fields
 * are null and the binding keeps no reference to the target.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class DriverRunAddressPopupView_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; its being null is how a second unbind call is
   * detected.
   */
  private DriverRunAddressPopupView target;

  public DriverRunAddressPopupView_ViewBinding(DriverRunAddressPopupView target) {
    // Uses the target itself as the tree to search, for when the target's own hierarchy holds all
    // the ids.
    this(target, target);
  }

  public DriverRunAddressPopupView_ViewBinding(DriverRunAddressPopupView target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the id is missing or the view has a
    // different class.
    target.driverAddressButton = Utils.findRequiredViewAsType(source, R.id.driver_address_button, "field 'driverAddressButton'", ImageButton.class);
    target.driverAddressTitleText = Utils.findRequiredViewAsType(source, R.id.driver_address_title_text, "field 'driverAddressTitleText'", TextView.class);
    target.driverAddressNameText = Utils.findRequiredViewAsType(source, R.id.driver_address_name_text, "field 'driverAddressNameText'", TextView.class);
    target.driverAddressTitleLayout = Utils.findRequiredViewAsType(source, R.id.driver_address_title_layout, "field 'driverAddressTitleLayout'", LinearLayout.class);
    target.driverAddressIcon = Utils.findRequiredViewAsType(source, R.id.driver_address_icon, "field 'driverAddressIcon'", ImageView.class);
    target.driverAddressText = Utils.findRequiredViewAsType(source, R.id.driver_address_text, "field 'driverAddressText'", TextView.class);
    target.driverAddressWazeActionTop = Utils.findRequiredViewAsType(source, R.id.driver_address_waze_action_top, "field 'driverAddressWazeActionTop'", ImageButton.class);
    target.driverAddressWazeActionBottom = Utils.findRequiredViewAsType(source, R.id.driver_address_waze_action_bottom, "field 'driverAddressWazeActionBottom'", ImageButton.class);
    target.driverAddressCallAction = Utils.findRequiredViewAsType(source, R.id.driver_address_call_action, "field 'driverAddressCallAction'", ImageButton.class);
    target.driverAddressWhatsappAction = Utils.findRequiredViewAsType(source, R.id.driver_address_wa_action, "field 'driverAddressWhatsappAction'", ImageButton.class);
    target.driverAddressPopup = Utils.findRequiredViewAsType(source, R.id.driver_address_popup, "field 'driverAddressPopup'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    DriverRunAddressPopupView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call hits the check above and throws instead of
    // nulling the fields again.
    this.target = null;

    target.driverAddressButton = null;
    target.driverAddressTitleText = null;
    target.driverAddressNameText = null;
    target.driverAddressTitleLayout = null;
    target.driverAddressIcon = null;
    target.driverAddressText = null;
    target.driverAddressWazeActionTop = null;
    target.driverAddressWazeActionBottom = null;
    target.driverAddressCallAction = null;
    target.driverAddressWhatsappAction = null;
    target.driverAddressPopup = null;
  }
}
