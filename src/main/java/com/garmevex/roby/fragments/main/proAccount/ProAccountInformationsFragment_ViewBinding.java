/*
 * Looks up each of the 11 view fields of ProAccountInformationsFragment in the inflated view by id
 * and assigns it. unbind sets all of them back to null and refuses a second call.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class ProAccountInformationsFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks bindings already cleared.
   */
  private ProAccountInformationsFragment target;

  @UiThread
  public ProAccountInformationsFragment_ViewBinding(ProAccountInformationsFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type; the quoted
    // field name is used in that error message.
    target.proInfosTitle = Utils.findRequiredViewAsType(source, R.id.pro_infos_title, "field 'proInfosTitle'", TextView.class);
    target.proInfosPhoneField = Utils.findRequiredViewAsType(source, R.id.pro_infos_phone_field, "field 'proInfosPhoneField'", EditText.class);
    target.proInfosPhone = Utils.findRequiredViewAsType(source, R.id.pro_infos_phone, "field 'proInfosPhone'", TextInputLayout.class);
    target.proInfosEmailField = Utils.findRequiredViewAsType(source, R.id.pro_infos_email_field, "field 'proInfosEmailField'", EditText.class);
    target.proInfosEmail = Utils.findRequiredViewAsType(source, R.id.pro_infos_email, "field 'proInfosEmail'", TextInputLayout.class);
    target.proInfosCompanyField = Utils.findRequiredViewAsType(source, R.id.pro_infos_company_field, "field 'proInfosCompanyField'", EditText.class);
    target.proInfosCompany = Utils.findRequiredViewAsType(source, R.id.pro_infos_company, "field 'proInfosCompany'", TextInputLayout.class);
    target.proInfosAddressField = Utils.findRequiredViewAsType(source, R.id.pro_infos_address_field, "field 'proInfosAddressField'", EditText.class);
    target.proInfosAddress = Utils.findRequiredViewAsType(source, R.id.pro_infos_address, "field 'proInfosAddress'", TextInputLayout.class);
    target.profilePersonalInfoValidateAction = Utils.findRequiredViewAsType(source, R.id.pro_infos_validate_action, "field 'profilePersonalInfoValidateAction'", Button.class);
    target.proInfosAddressButton = Utils.findRequiredViewAsType(source, R.id.pro_infos_address_button, "field 'proInfosAddressButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProAccountInformationsFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any further unbind call hits the check above.
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view tree.
    target.proInfosTitle = null;
    target.proInfosPhoneField = null;
    target.proInfosPhone = null;
    target.proInfosEmailField = null;
    target.proInfosEmail = null;
    target.proInfosCompanyField = null;
    target.proInfosCompany = null;
    target.proInfosAddressField = null;
    target.proInfosAddress = null;
    target.profilePersonalInfoValidateAction = null;
    target.proInfosAddressButton = null;
  }
}
