/*
 * Fills the address fragment's eight view fields from its root view and clears them again, acting
 * as the Unbinder returned by ButterKnife.bind. The constructor resolves each id with
 * Utils.findRequiredViewAsType, which throws when the view is absent or has another type, quoting
 * the field name. unbind() nulls every field and drops the target, so the fragment keeps no views
 * after onDestroyView.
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

public class DriverRegisterAddressFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private DriverRegisterAddressFragment target;

  public DriverRegisterAddressFragment_ViewBinding(DriverRegisterAddressFragment target,
      View source) {
    this.target = target;

    // Each lookup also checks the view's class, so a layout that uses a different widget type for
    // an id fails at bind time rather than on first use.
    target.signinTextInfo = Utils.findRequiredViewAsType(source, R.id.signin_text_info, "field 'signinTextInfo'", TextView.class);
    target.registerDriverAddressFirst = Utils.findRequiredViewAsType(source, R.id.register_driver_address_first, "field 'registerDriverAddressFirst'", AppCompatEditText.class);
    target.registerDriverAddressFirstInput = Utils.findRequiredViewAsType(source, R.id.register_driver_address_first_input, "field 'registerDriverAddressFirstInput'", TextInputLayout.class);
    target.registerDriverAddressSecond = Utils.findRequiredViewAsType(source, R.id.register_driver_address_second, "field 'registerDriverAddressSecond'", AppCompatEditText.class);
    target.registerDriverAddressSecondInput = Utils.findRequiredViewAsType(source, R.id.register_driver_address_second_input, "field 'registerDriverAddressSecondInput'", TextInputLayout.class);
    target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DriverRegisterAddressFragment target = this.target;
    // A second unbind finds target already null and fails loudly instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the state is marked as unbound even while the fields are being
    // reset.
    this.target = null;

    // Nulling the fields lets the destroyed view hierarchy be collected while the fragment
    // instance lives on.
    target.signinTextInfo = null;
    target.registerDriverAddressFirst = null;
    target.registerDriverAddressFirstInput = null;
    target.registerDriverAddressSecond = null;
    target.registerDriverAddressSecondInput = null;
    target.signinButton = null;
    target.bottomPanel = null;
    target.mainContainer = null;
  }
}
