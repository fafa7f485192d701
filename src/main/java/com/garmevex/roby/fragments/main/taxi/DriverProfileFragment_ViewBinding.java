/*
 * Wires the DriverProfileFragment's views to its fields, and later releases them, using
 * ButterKnife's Unbinder contract. The constructor fills every field from the given root view.
 * unbind clears the same fields and may run only once per binding.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.main.user.SettingsItemView;

/**
 * Holds the fragment between binding and unbinding, and is used only to null its view fields.
 */
public class DriverProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the binding as already released.
   */
  private DriverProfileFragment target;

  /**
   * Looks up each view under source by id and assigns it straight into the fragment's
   * package-visible fields. findRequiredViewAsType throws if an id is missing or the view has the
   * wrong type, so a layout change fails here rather than later. The quoted field text only labels
   * that error.
   */
  public DriverProfileFragment_ViewBinding(DriverProfileFragment target, View source) {
    this.target = target;

    // The title TextViews and the SettingsItemView rows alternate, one title followed by its rows,
    // so a new row needs both a matching id in the layout and a field of the stated type.
    target.profilePersonalInfosTitle = Utils.findRequiredViewAsType(source, R.id.profile_personal_infos_title, "field 'profilePersonalInfosTitle'", TextView.class);
    target.profilePersonalInfosSetting = Utils.findRequiredViewAsType(source, R.id.profile_personal_infos_setting, "field 'profilePersonalInfosSetting'", SettingsItemView.class);
    target.profileCompanyTitle = Utils.findRequiredViewAsType(source, R.id.profile_company_title, "field 'profileCompanyTitle'", TextView.class);
    target.profileCompanySetting = Utils.findRequiredViewAsType(source, R.id.profile_company_setting, "field 'profileCompanySetting'", SettingsItemView.class);
    target.profileAuthorizationsTitle = Utils.findRequiredViewAsType(source, R.id.profile_authorizations_title, "field 'profileAuthorizationsTitle'", TextView.class);
    target.profileAuthorizationsLicenceSetting = Utils.findRequiredViewAsType(source, R.id.profile_authorizations_licence_setting, "field 'profileAuthorizationsLicenceSetting'", SettingsItemView.class);
    target.profileAuthorizationsTaxiSetting = Utils.findRequiredViewAsType(source, R.id.profile_authorizations_taxi_setting, "field 'profileAuthorizationsTaxiSetting'", SettingsItemView.class);
    target.profileCarInfosTitle = Utils.findRequiredViewAsType(source, R.id.profile_car_infos_title, "field 'profileCarInfosTitle'", TextView.class);
    target.profileCarInfosCarSetting = Utils.findRequiredViewAsType(source, R.id.profile_car_infos_car_setting, "field 'profileCarInfosCarSetting'", SettingsItemView.class);
    target.profileCarInfosServicesSetting = Utils.findRequiredViewAsType(source, R.id.profile_car_infos_services_setting, "field 'profileCarInfosServicesSetting'", SettingsItemView.class);
    target.profileCarInfosWifiSetting = Utils.findRequiredViewAsType(source, R.id.profile_car_infos_wifi_setting, "field 'profileCarInfosWifiSetting'", SettingsItemView.class);
    target.profilePasswordTitle = Utils.findRequiredViewAsType(source, R.id.profile_password_title, "field 'profilePasswordTitle'", TextView.class);
    target.profilePasswordSetting = Utils.findRequiredViewAsType(source, R.id.profile_password_setting, "field 'profilePasswordSetting'", SettingsItemView.class);
    target.profileLogoutAction = Utils.findRequiredViewAsType(source, R.id.profile_logout_action, "field 'profileLogoutAction'", SettingsItemView.class);
  }

  @Override
  public void unbind() {
    DriverProfileFragment target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard above catches any repeat call even if this call were
    // to fail partway.
    this.target = null;

    target.profilePersonalInfosTitle = null;
    target.profilePersonalInfosSetting = null;
    target.profileCompanyTitle = null;
    target.profileCompanySetting = null;
    target.profileAuthorizationsTitle = null;
    target.profileAuthorizationsLicenceSetting = null;
    target.profileAuthorizationsTaxiSetting = null;
    target.profileCarInfosTitle = null;
    target.profileCarInfosCarSetting = null;
    target.profileCarInfosServicesSetting = null;
    target.profileCarInfosWifiSetting = null;
    target.profilePasswordTitle = null;
    target.profilePasswordSetting = null;
    target.profileLogoutAction = null;
  }
}
