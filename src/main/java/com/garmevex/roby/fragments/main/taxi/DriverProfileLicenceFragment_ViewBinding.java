/*
 * Connects DriverProfileLicenceFragment's form views to its fields through ButterKnife's Unbinder.
 * The constructor looks up all the views under one root view, and unbind clears them. unbind may
 * be called only once per binding.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

/**
 * Exists per bound fragment; its only state is the target reference.
 */
public class DriverProfileLicenceFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null means the views are already released.
   */
  private DriverProfileLicenceFragment target;

  /**
   * Any missing id or mismatched view type makes findRequiredViewAsType throw here, with the
   * quoted field text in the message.
   */
  public DriverProfileLicenceFragment_ViewBinding(DriverProfileLicenceFragment target,
      View source) {
    this.target = target;

    // Each TextInputLayout and the EditText inside it are bound as separate fields, so the
    // fragment can set hints and visibility on the layout and read or enable the text field.
    target.profileCompanyTitle = Utils.findRequiredViewAsType(source, R.id.profile_company_title, "field 'profileCompanyTitle'", TextView.class);
    target.profileTaxiNumberField = Utils.findRequiredViewAsType(source, R.id.profile_taxi_number_field, "field 'profileTaxiNumberField'", EditText.class);
    target.profileTaxiNumber = Utils.findRequiredViewAsType(source, R.id.profile_taxi_number, "field 'profileTaxiNumber'", TextInputLayout.class);
    target.profileLicenceNumberField = Utils.findRequiredViewAsType(source, R.id.profile_licence_number_field, "field 'profileLicenceNumberField'", EditText.class);
    target.profileLicenceNumber = Utils.findRequiredViewAsType(source, R.id.profile_licence_number, "field 'profileLicenceNumber'", TextInputLayout.class);
    target.profileLicenceDateField = Utils.findRequiredViewAsType(source, R.id.profile_licence_date_field, "field 'profileLicenceDateField'", EditText.class);
    target.profileLicenceDate = Utils.findRequiredViewAsType(source, R.id.profile_licence_date, "field 'profileLicenceDate'", TextInputLayout.class);
    target.profilePersonalInfoValidateAction = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_validate_action, "field 'profilePersonalInfoValidateAction'", Button.class);
    target.profileLicenceImage = Utils.findRequiredViewAsType(source, R.id.profile_Licence_image, "field 'profileLicenceImage'", ImageView.class);
    target.profileLicenceAction = Utils.findRequiredViewAsType(source, R.id.profile_Licence_action, "field 'profileLicenceAction'", AppCompatButton.class);
  }

  /**
   * Nulls the fragment's view fields so the destroyed view hierarchy can be freed; the fields must
   * not be used after this.
   */
  @Override
  public void unbind() {
    DriverProfileLicenceFragment target = this.target;
    // A repeat call throws because target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard above also catches a repeat after a partial run.
    this.target = null;

    target.profileCompanyTitle = null;
    target.profileTaxiNumberField = null;
    target.profileTaxiNumber = null;
    target.profileLicenceNumberField = null;
    target.profileLicenceNumber = null;
    target.profileLicenceDateField = null;
    target.profileLicenceDate = null;
    target.profilePersonalInfoValidateAction = null;
    target.profileLicenceImage = null;
    target.profileLicenceAction = null;
  }
}
