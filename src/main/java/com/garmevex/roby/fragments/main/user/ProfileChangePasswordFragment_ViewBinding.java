/*
 * Binds the password-change screen's views to a ProfileChangePasswordFragment and clears them
 * again. The views are its title, the old, new and confirm input fields with the TextInputLayout
 * around each, and the validate button. The constructor looks up each view by id under the given
 * root view and assigns it to the fragment's field, so every field is filled by the time it
 * returns. unbind nulls the same fields. The two calls must happen once each and in that order,
 * because a second unbind throws.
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

public class ProfileChangePasswordFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only between construction and unbind; null means the bindings have already
   * been cleared.
   */
  private ProfileChangePasswordFragment target;

  @UiThread
  public ProfileChangePasswordFragment_ViewBinding(ProfileChangePasswordFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from the root view or the view is not of
    // the given class. The quoted field name is used in that failure message.
    target.profilePasswordTitle = Utils.findRequiredViewAsType(source, R.id.profile_password_title, "field 'profilePasswordTitle'", TextView.class);
    target.profilePasswordOldField = Utils.findRequiredViewAsType(source, R.id.profile_password_old_field, "field 'profilePasswordOldField'", EditText.class);
    target.profilePasswordOld = Utils.findRequiredViewAsType(source, R.id.profile_password_old, "field 'profilePasswordOld'", TextInputLayout.class);
    target.profilePasswordNewField = Utils.findRequiredViewAsType(source, R.id.profile_password_new_field, "field 'profilePasswordNewField'", EditText.class);
    target.profilePasswordNew = Utils.findRequiredViewAsType(source, R.id.profile_password_new, "field 'profilePasswordNew'", TextInputLayout.class);
    target.profilePasswordNewConfirmField = Utils.findRequiredViewAsType(source, R.id.profile_password_new_confirm_field, "field 'profilePasswordNewConfirmField'", EditText.class);
    target.profilePasswordNewConfirm = Utils.findRequiredViewAsType(source, R.id.profile_password_new_confirm, "field 'profilePasswordNewConfirm'", TextInputLayout.class);
    target.profilePasswordValidateAction = Utils.findRequiredViewAsType(source, R.id.profile_password_validate_action, "field 'profilePasswordValidateAction'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileChangePasswordFragment target = this.target;
    // Guards against unbinding twice, which would otherwise silently null an already-cleared
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeated call trips the guard above even if this
    // call fails partway.
    this.target = null;

    target.profilePasswordTitle = null;
    target.profilePasswordOldField = null;
    target.profilePasswordOld = null;
    target.profilePasswordNewField = null;
    target.profilePasswordNew = null;
    target.profilePasswordNewConfirmField = null;
    target.profilePasswordNewConfirm = null;
    target.profilePasswordValidateAction = null;
  }
}
