/*
 * Fills the view fields of DriverRegisterPricingBoth from its inflated layout and later empties
 * them again. The fragment gets an instance from ButterKnife.bind in onCreateView and calls unbind
 * from onDestroyView. The constructor looks up each of the nine fields by id, and unbind sets the
 * same nine back to null. target is kept only until unbind runs, so a second unbind throws.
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

public class DriverRegisterPricingBoth_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; it becomes null after unbind, which is how a repeated unbind is
   * detected.
   */
  private DriverRegisterPricingBoth target;

  public DriverRegisterPricingBoth_ViewBinding(DriverRegisterPricingBoth target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when an id is absent or the view has
    // another type, so a layout lacking any of these ids can't be bound.
    target.signinTextInfoTitle = Utils.findRequiredViewAsType(source, R.id.signin_text_info_title, "field 'signinTextInfoTitle'", TextView.class);
    target.signinTextInfoSubtitle = Utils.findRequiredViewAsType(source, R.id.signin_text_info_subtitle, "field 'signinTextInfoSubtitle'", TextView.class);
    target.registerDriverPricingRoundtripDay = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_roundtrip_day, "field 'registerDriverPricingRoundtripDay'", AppCompatEditText.class);
    target.registerDriverPricingRoundtripDayInput = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_roundtrip_day_input, "field 'registerDriverPricingRoundtripDayInput'", TextInputLayout.class);
    target.registerDriverPricingRoundtripNight = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_roundtrip_night, "field 'registerDriverPricingRoundtripNight'", AppCompatEditText.class);
    target.registerDriverPricingRoundtripNightInput = Utils.findRequiredViewAsType(source, R.id.register_driver_pricing_roundtrip_night_input, "field 'registerDriverPricingRoundtripNightInput'", TextInputLayout.class);
    target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared before the views are nulled, so any
    // later call trips the check while this call still finishes.
    DriverRegisterPricingBoth target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field keeps the fragment from holding views of a destroyed layout.
    target.signinTextInfoTitle = null;
    target.signinTextInfoSubtitle = null;
    target.registerDriverPricingRoundtripDay = null;
    target.registerDriverPricingRoundtripDayInput = null;
    target.registerDriverPricingRoundtripNight = null;
    target.registerDriverPricingRoundtripNightInput = null;
    target.signinButton = null;
    target.bottomPanel = null;
    target.mainContainer = null;
  }
}
