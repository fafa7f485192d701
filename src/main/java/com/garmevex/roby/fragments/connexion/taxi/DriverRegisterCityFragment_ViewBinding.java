/*
 * Fills the city fragment's ten view fields from its root view and clears them again, acting as
 * the Unbinder that ButterKnife.bind returns to DriverRegisterCityFragment. The constructor
 * resolves each id with Utils.findRequiredViewAsType, which throws, naming the field, when a view
 * is missing or has the wrong type. unbind() nulls every bound field and the target reference, and
 * a second call throws IllegalStateException. countryPicker is not among the bound fields, so it
 * is left untouched by both the constructor and unbind().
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

public class DriverRegisterCityFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value means the bindings have already been cleared.
   */
  private DriverRegisterCityFragment target;

  public DriverRegisterCityFragment_ViewBinding(DriverRegisterCityFragment target, View source) {
    this.target = target;

    // Lookups run in declaration order, and the first missing or mistyped view aborts the whole
    // binding with an exception.
    target.signinTextInfo = Utils.findRequiredViewAsType(source, R.id.signin_text_info, "field 'signinTextInfo'", TextView.class);
    target.registerDriverCity = Utils.findRequiredViewAsType(source, R.id.register_driver_city, "field 'registerDriverCity'", AppCompatEditText.class);
    target.registerDriverCityInput = Utils.findRequiredViewAsType(source, R.id.register_driver_city_input, "field 'registerDriverCityInput'", TextInputLayout.class);
    target.registerDriverCityZipcode = Utils.findRequiredViewAsType(source, R.id.register_driver_city_zipcode, "field 'registerDriverCityZipcode'", AppCompatEditText.class);
    target.registerDriverCityZipcodeInput = Utils.findRequiredViewAsType(source, R.id.register_driver_city_zipcode_input, "field 'registerDriverCityZipcodeInput'", TextInputLayout.class);
    // The country edit text bound here is the view that the fragment's focus listener attaches to
    // in order to open the picker.
    target.registerDriverCityCountry = Utils.findRequiredViewAsType(source, R.id.register_driver_city_country, "field 'registerDriverCityCountry'", AppCompatEditText.class);
    target.registerDriverCityCountryInput = Utils.findRequiredViewAsType(source, R.id.register_driver_city_country_input, "field 'registerDriverCityCountryInput'", TextInputLayout.class);
    target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DriverRegisterCityFragment target = this.target;
    // Guards against a double unbind, which would otherwise pass unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Marks the binding as cleared before resetting the fields.
    this.target = null;

    // Dropping these references lets the destroyed views be collected while the fragment itself
    // stays alive.
    target.signinTextInfo = null;
    target.registerDriverCity = null;
    target.registerDriverCityInput = null;
    target.registerDriverCityZipcode = null;
    target.registerDriverCityZipcodeInput = null;
    target.registerDriverCityCountry = null;
    target.registerDriverCityCountryInput = null;
    target.signinButton = null;
    target.bottomPanel = null;
    target.mainContainer = null;
  }
}
