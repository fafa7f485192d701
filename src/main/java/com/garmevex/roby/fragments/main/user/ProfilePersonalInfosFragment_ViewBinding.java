/*
 * Connects ProfilePersonalInfosFragment to its views. The constructor finds each view by id inside
 * the given root and assigns it to the matching fragment field, and unbind clears those fields
 * again. The two steps run in that order, and unbind may run only once. After unbinding, the
 * fragment's view fields are null until it is bound again.
 */
package com.garmevex.roby.fragments.main.user;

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

public class ProfilePersonalInfosFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private ProfilePersonalInfosFragment target;

  @UiThread
  public ProfilePersonalInfosFragment_ViewBinding(ProfilePersonalInfosFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the description string when the id is
    // missing from source or the view is not of the given class. Each id here must therefore exist
    // in the layout with that widget type.
    target.profilePersonalInfosTitle = Utils.findRequiredViewAsType(source, R.id.profile_personal_infos_title, "field 'profilePersonalInfosTitle'", TextView.class);
    target.profilePersonalInfoFirstnameField = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_firstname_field, "field 'profilePersonalInfoFirstnameField'", EditText.class);
    target.profilePersonalInfoFirstname = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_firstname, "field 'profilePersonalInfoFirstname'", TextInputLayout.class);
    target.profilePersonalInfoLastnameField = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_lastname_field, "field 'profilePersonalInfoLastnameField'", EditText.class);
    target.profilePersonalInfoLastname = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_lastname, "field 'profilePersonalInfoLastname'", TextInputLayout.class);
    target.profilePersonalInfoPhoneField = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_phone_field, "field 'profilePersonalInfoPhoneField'", EditText.class);
    target.profilePersonalInfoPhone = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_phone, "field 'profilePersonalInfoPhone'", TextInputLayout.class);
    target.profilePersonalInfoPhoneButton = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_phone_button, "field 'profilePersonalInfoPhoneButton'", Button.class);
    target.profilePersonalInfoValidateAction = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_validate_action, "field 'profilePersonalInfoValidateAction'", Button.class);
    target.profilePersonalInfoEmailField = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_email_field, "field 'profilePersonalInfoEmailField'", EditText.class);
    target.profilePersonalInfoEmail = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_email, "field 'profilePersonalInfoEmail'", TextInputLayout.class);
    target.profilePersonalInfoGenderField = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_gender_field, "field 'profilePersonalInfoGenderField'", EditText.class);
    target.profilePersonalInfoGender = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_gender, "field 'profilePersonalInfoGender'", TextInputLayout.class);
    target.profilePersonalInfoGenderButton = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_gender_button, "field 'profilePersonalInfoGenderButton'", Button.class);
  }

  /**
   * Subclasses that override unbind must call this version so the fragment's fields still get
   * cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    ProfilePersonalInfosFragment target = this.target;
    // A second call finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binder no longer holds the
    // fragment.
    this.target = null;

    // Nulling every field drops the fragment's references to the old view tree; any later access
    // to these fields gets null.
    target.profilePersonalInfosTitle = null;
    target.profilePersonalInfoFirstnameField = null;
    target.profilePersonalInfoFirstname = null;
    target.profilePersonalInfoLastnameField = null;
    target.profilePersonalInfoLastname = null;
    target.profilePersonalInfoPhoneField = null;
    target.profilePersonalInfoPhone = null;
    target.profilePersonalInfoPhoneButton = null;
    target.profilePersonalInfoValidateAction = null;
    target.profilePersonalInfoEmailField = null;
    target.profilePersonalInfoEmail = null;
    target.profilePersonalInfoGenderField = null;
    target.profilePersonalInfoGender = null;
    target.profilePersonalInfoGenderButton = null;
  }
}
