/*
 * Connects DriverProfileCompanyFragment's view fields to the views in a given root view and
 * releases them again. The constructor looks up eighteen ids in source and assigns them to the
 * target's fields. unbind nulls the same eighteen fields and drops its reference to the target, so
 * a binding can be released only once.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class DriverProfileCompanyFragment_ViewBinding implements Unbinder
{
    /**
     * A null value marks bindings that were already released and makes unbind refuse a second
     * call.
     */
    private DriverProfileCompanyFragment target;

    /**
     * findRequiredViewAsType fails when an id is absent from source or the view has the wrong
     * type. The description string names the field in that failure.
     */
    public DriverProfileCompanyFragment_ViewBinding(DriverProfileCompanyFragment target, View source)
    {
        this.target = target;

        target.profileCompanyTitle = Utils.findRequiredViewAsType(source, R.id.profile_company_title, "field 'profileCompanyTitle'", TextView.class);
        target.profileCompanyNameField = Utils.findRequiredViewAsType(source, R.id.profile_company_name_field, "field 'profileCompanyNameField'", EditText.class);
        target.profileCompanyName = Utils.findRequiredViewAsType(source, R.id.profile_company_name, "field 'profileCompanyName'", TextInputLayout.class);
        target.profileTvaNumberField = Utils.findRequiredViewAsType(source, R.id.profile_tva_number_field, "field 'profileTvaNumberField'", EditText.class);
        target.profileTvaNumber = Utils.findRequiredViewAsType(source, R.id.profile_tva_number, "field 'profileTvaNumber'", TextInputLayout.class);
        target.profileAddressField = Utils.findRequiredViewAsType(source, R.id.profile_address_field, "field 'profileAddressField'", EditText.class);
        target.profileAddress = Utils.findRequiredViewAsType(source, R.id.profile_address, "field 'profileAddress'", TextInputLayout.class);
        target.profileAddress2Field = Utils.findRequiredViewAsType(source, R.id.profile_address_2_field, "field 'profileAddress2Field'", EditText.class);
        target.profileAddress2 = Utils.findRequiredViewAsType(source, R.id.profile_address_2, "field 'profileAddress2'", TextInputLayout.class);
        target.profileCpField = Utils.findRequiredViewAsType(source, R.id.profile_cp_field, "field 'profileCpField'", EditText.class);
        target.profileCp = Utils.findRequiredViewAsType(source, R.id.profile_cp, "field 'profileCp'", TextInputLayout.class);
        target.profileCityField = Utils.findRequiredViewAsType(source, R.id.profile_city_field, "field 'profileCityField'", EditText.class);
        target.profileCity = Utils.findRequiredViewAsType(source, R.id.profile_city, "field 'profileCity'", TextInputLayout.class);
        target.profileRegionField = Utils.findRequiredViewAsType(source, R.id.profile_region_field, "field 'profileRegionField'", EditText.class);
        target.profileRegion = Utils.findRequiredViewAsType(source, R.id.profile_region, "field 'profileRegion'", TextInputLayout.class);
        target.profileCountryField = Utils.findRequiredViewAsType(source, R.id.profile_country_field, "field 'profileCountryField'", EditText.class);
        target.profileCountry = Utils.findRequiredViewAsType(source, R.id.profile_country, "field 'profileCountry'", TextInputLayout.class);
        target.profilePersonalInfoValidateAction = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_validate_action, "field 'profilePersonalInfoValidateAction'", Button.class);
    }

    @Override
    public void unbind()
    {
        // Copies the target into a local so the field can be cleared before the views are nulled
        // through the local.
        DriverProfileCompanyFragment target = this.target;
        if (target == null)
        {
            // A repeated call fails loudly instead of doing nothing. DriverProfileCompanyFragment
            // avoids this by resetting its unbinder to null after the first call.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Dropping each view reference lets the destroyed view hierarchy be collected while the
        // fragment instance lives on.
        target.profileCompanyTitle = null;
        target.profileCompanyNameField = null;
        target.profileCompanyName = null;
        target.profileTvaNumberField = null;
        target.profileTvaNumber = null;
        target.profileAddressField = null;
        target.profileAddress = null;
        target.profileAddress2Field = null;
        target.profileAddress2 = null;
        target.profileCpField = null;
        target.profileCp = null;
        target.profileCityField = null;
        target.profileCity = null;
        target.profileRegionField = null;
        target.profileRegion = null;
        target.profileCountryField = null;
        target.profileCountry = null;
        target.profilePersonalInfoValidateAction = null;
    }
}
