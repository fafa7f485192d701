/*
 * Binds the six wifi-screen views of DriverProfileWifiFragment into its fields and clears them
 * again, as a ButterKnife Unbinder. The SSID and password inputs are each bound twice: once as the
 * AppCompatEditText and once as the TextInputLayout around it.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class DriverProfileWifiFragment_ViewBinding implements Unbinder {
  private DriverProfileWifiFragment target;

  /**
   * Throws at bind time if any id is missing from source or has a different view type.
   */
  public DriverProfileWifiFragment_ViewBinding(DriverProfileWifiFragment target, View source) {
    this.target = target;

    target.profileWifiTitle = Utils.findRequiredViewAsType(source, R.id.profile_wifi_title, "field 'profileWifiTitle'", TextView.class);
    target.profileWifiSsidField = Utils.findRequiredViewAsType(source, R.id.profile_wifi_ssid_field, "field 'profileWifiSsidField'", AppCompatEditText.class);
    target.profileWifiSsid = Utils.findRequiredViewAsType(source, R.id.profile_wifi_ssid, "field 'profileWifiSsid'", TextInputLayout.class);
    target.profileWifiPassField = Utils.findRequiredViewAsType(source, R.id.profile_wifi_pass_field, "field 'profileWifiPassField'", AppCompatEditText.class);
    target.profileWifiPass = Utils.findRequiredViewAsType(source, R.id.profile_wifi_pass, "field 'profileWifiPass'", TextInputLayout.class);
    target.profileWifiValidateAction = Utils.findRequiredViewAsType(source, R.id.profile_wifi_validate_action, "field 'profileWifiValidateAction'", Button.class);
  }

  @Override
  public void unbind() {
    // target is cleared before the fields are nulled, so any repeated unbind throws.
    DriverProfileWifiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileWifiTitle = null;
    target.profileWifiSsidField = null;
    target.profileWifiSsid = null;
    target.profileWifiPassField = null;
    target.profileWifiPass = null;
    target.profileWifiValidateAction = null;
  }
}
