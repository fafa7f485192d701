/*
 * Connects the waiting screen's view fields to the views in its layout and disconnects them. The
 * constructor assigns every field from the source view by id; unbind clears the same fields and
 * forgets the fragment, after which any further call fails.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class WaitingEmailValidationFragment_ViewBinding implements Unbinder {
  private WaitingEmailValidationFragment target;

  /**
   * Meant for the main thread, where views are touched; each lookup throws if its id is missing or
   * the view has another type, which stops the bind at that field.
   */
  @UiThread
  public WaitingEmailValidationFragment_ViewBinding(WaitingEmailValidationFragment target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.userEmail = Utils.findRequiredViewAsType(source, R.id.user_email, "field 'userEmail'", AppCompatEditText.class);
    target.userEmailInput = Utils.findRequiredViewAsType(source, R.id.user_email_input, "field 'userEmailInput'", TextInputLayout.class);
    target.emailValidationResend = Utils.findRequiredViewAsType(source, R.id.email_validation_resend, "field 'emailValidationResend'", Button.class);
    target.emailValidationSubmit = Utils.findRequiredViewAsType(source, R.id.email_validation_submit, "field 'emailValidationSubmit'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WaitingEmailValidationFragment target = this.target;
    // The stored target is the only marker of a live binding; once it is nulled, a second unbind
    // ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.userEmail = null;
    target.userEmailInput = null;
    target.emailValidationResend = null;
    target.emailValidationSubmit = null;
    // Nulled like the rest, so the fragment keeps no reference to views of a destroyed layout.
    target.bottomPanel = null;
    target.mainContainer = null;
  }
}
