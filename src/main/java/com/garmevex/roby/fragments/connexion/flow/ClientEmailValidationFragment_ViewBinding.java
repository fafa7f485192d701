/*
 * Binds the fragment's thirteen annotated view fields to views found by id in the inflated layout,
 * and clears them on unbind. The constructor runs once per bind and fills each field from the
 * source view; unbind may run once per binding, after which the fragment holds no view references.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class ClientEmailValidationFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private ClientEmailValidationFragment target;

  public ClientEmailValidationFragment_ViewBinding(ClientEmailValidationFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an IllegalStateException naming the quoted field when the id
    // is missing from the layout or the view has another type, so a layout change fails at bind
    // time.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
    target.infoTitle = Utils.findRequiredViewAsType(source, R.id.info_title, "field 'infoTitle'", TextView.class);
    target.userEmail = Utils.findRequiredViewAsType(source, R.id.user_email, "field 'userEmail'", AppCompatEditText.class);
    target.userEmailInput = Utils.findRequiredViewAsType(source, R.id.user_email_input, "field 'userEmailInput'", TextInputLayout.class);
    target.userPassword = Utils.findRequiredViewAsType(source, R.id.user_password, "field 'userPassword'", AppCompatEditText.class);
    target.userPasswordInput = Utils.findRequiredViewAsType(source, R.id.user_password_input, "field 'userPasswordInput'", TextInputLayout.class);
    target.emailValidationInfo = Utils.findRequiredViewAsType(source, R.id.email_validation_info, "field 'emailValidationInfo'", TextView.class);
    target.emailValidationGooglePlus = Utils.findRequiredViewAsType(source, R.id.email_validation_google_plus, "field 'emailValidationGooglePlus'", AppCompatButton.class);
    target.emailValidationFacebook = Utils.findRequiredViewAsType(source, R.id.email_validation_facebook, "field 'emailValidationFacebook'", AppCompatButton.class);
    target.emailValidationTwitter = Utils.findRequiredViewAsType(source, R.id.email_validation_twitter, "field 'emailValidationTwitter'", AppCompatButton.class);
    target.passwordForgottenButton = Utils.findRequiredViewAsType(source, R.id.button_forgotten_password, "field 'passwordForgottenButton'", Button.class);
    target.emailValidationSubmit = Utils.findRequiredViewAsType(source, R.id.email_validation_submit, "field 'emailValidationSubmit'", Button.class);
    target.socialLayout = Utils.findRequiredViewAsType(source, R.id.social_layout, "field 'socialLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ClientEmailValidationFragment target = this.target;
    // A second unbind throws instead of silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field returns to null, which is why the fragment's asynchronous callbacks check
    // userEmail before using it.
    target.mainContainer = null;
    target.infoTitle = null;
    target.userEmail = null;
    target.userEmailInput = null;
    target.userPassword = null;
    target.userPasswordInput = null;
    target.emailValidationInfo = null;
    target.emailValidationGooglePlus = null;
    target.emailValidationFacebook = null;
    target.emailValidationTwitter = null;
    target.passwordForgottenButton = null;
    target.emailValidationSubmit = null;
    target.socialLayout = null;
  }
}
