/*
 * Ties the eleven ButterKnife fields of DriverRegisterNameFragment to views found by id in its
 * layout, and releases them in unbind. The constructor runs when the fragment calls
 * ButterKnife.bind in onCreateView, and unbind runs from onDestroyView, so the fields hold views
 * only between those two points.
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

public class DriverRegisterNameFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; the first unbind sets it to null.
   */
  private DriverRegisterNameFragment target;

  public DriverRegisterNameFragment_ViewBinding(DriverRegisterNameFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field in its message, when the id is missing from source or
    // the view has a different type. The name and gender input layouts must therefore all be
    // present even when the config hides one of them.
    target.signinTextInfo = Utils.findRequiredViewAsType(source, R.id.signin_text_info, "field 'signinTextInfo'", TextView.class);
    target.registerDriverNameFirstname = Utils.findRequiredViewAsType(source, R.id.register_driver_name_firstname, "field 'registerDriverNameFirstname'", AppCompatEditText.class);
    target.registerDriverNameFirstnameInput = Utils.findRequiredViewAsType(source, R.id.register_driver_name_firstname_input, "field 'registerDriverNameFirstnameInput'", TextInputLayout.class);
    target.registerDriverNameLastname = Utils.findRequiredViewAsType(source, R.id.register_driver_name_lastname, "field 'registerDriverNameLastname'", AppCompatEditText.class);
    target.registerDriverNameLastnameInput = Utils.findRequiredViewAsType(source, R.id.register_driver_name_lastname_input, "field 'registerDriverNameLastnameInput'", TextInputLayout.class);
    target.registerDriverNameGender = Utils.findRequiredViewAsType(source, R.id.register_driver_name_gender, "field 'registerDriverNameGender'", AppCompatEditText.class);
    target.registerDriverNameGenderInput = Utils.findRequiredViewAsType(source, R.id.register_driver_name_gender_input, "field 'registerDriverNameGenderInput'", TextInputLayout.class);
    target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
    target.registerDriverNameGenderButton = Utils.findRequiredViewAsType(source, R.id.register_driver_name_gender_button, "field 'registerDriverNameGenderButton'", Button.class);
  }

  @Override
  public void unbind() {
    DriverRegisterNameFragment target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the fragment keeps no view from the
    // destroyed layout.
    target.signinTextInfo = null;
    target.registerDriverNameFirstname = null;
    target.registerDriverNameFirstnameInput = null;
    target.registerDriverNameLastname = null;
    target.registerDriverNameLastnameInput = null;
    target.registerDriverNameGender = null;
    target.registerDriverNameGenderInput = null;
    target.signinButton = null;
    target.bottomPanel = null;
    target.mainContainer = null;
    target.registerDriverNameGenderButton = null;
  }
}
