/*
 * Ties the region fragment's annotated view fields to the views of its inflated layout, and unties
 * them later. The constructor, run by ButterKnife.bind, looks up each view by id under the given
 * root and assigns it to the matching package-private field. unbind nulls those fields so the
 * fragment holds no views after its view is destroyed.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class DriverRegisterPricingRegion_ViewBinding implements Unbinder {
  /**
   * Non-null until the first unbind; null marks the bindings as cleared.
   */
  private DriverRegisterPricingRegion target;

  public DriverRegisterPricingRegion_ViewBinding(DriverRegisterPricingRegion target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or has another type, and the quoted
    // field name goes into that error, so a layout without one of these views fails at bind time.
    target.signinTextInfo = Utils.findRequiredViewAsType(source, R.id.signin_text_info, "field 'signinTextInfo'", TextView.class);
    target.registerDriverPricingArea = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_area, "field 'registerDriverPricingArea'", AppCompatEditText.class);
    target.registerDriverPricingAreaInput = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_area_input, "field 'registerDriverPricingAreaInput'", TextInputLayout.class);
    target.registerDriverPricingTakeOn = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_take_on, "field 'registerDriverPricingTakeOn'", AppCompatEditText.class);
    target.registerDriverPricingTakeOnInput = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_take_on_input, "field 'registerDriverPricingTakeOnInput'", TextInputLayout.class);
    target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DriverRegisterPricingRegion target = this.target;
    // The target is nulled before its fields, so calling unbind again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signinTextInfo = null;
    target.registerDriverPricingArea = null;
    target.registerDriverPricingAreaInput = null;
    target.registerDriverPricingTakeOn = null;
    target.registerDriverPricingTakeOnInput = null;
    target.signinButton = null;
    target.bottomPanel = null;
    target.mainContainer = null;
  }
}
