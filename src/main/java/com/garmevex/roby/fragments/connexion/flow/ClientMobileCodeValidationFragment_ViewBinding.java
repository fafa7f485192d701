/*
 * Wires each annotated view field of ClientMobileCodeValidationFragment to its view in the
 * inflated layout, and later clears those fields again. The constructor looks up seven ids in
 * source and assigns them to the target, and unbind nulls the same seven fields.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chaos.view.PinView;
import com.garmevex.roby.R;
import com.garmevex.roby.gui.ValidationCodeProvidersView;

public class ClientMobileCodeValidationFragment_ViewBinding implements Unbinder {
  private ClientMobileCodeValidationFragment target;

  public ClientMobileCodeValidationFragment_ViewBinding(ClientMobileCodeValidationFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another class, and the error message
    // names the field.
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
    target.codeValidationTextInfo = Utils.findRequiredViewAsType(source, R.id.code_validation_text_info, "field 'codeValidationTextInfo'", TextView.class);
    target.codeValidationSubmit = Utils.findRequiredViewAsType(source, R.id.code_validation_submit, "field 'codeValidationSubmit'", Button.class);
    target.codeValidationResendText = Utils.findRequiredViewAsType(source, R.id.code_validation_resend_text, "field 'codeValidationResendText'", TextView.class);
    target.validationCodeProvidersView = Utils.findRequiredViewAsType(source, R.id.validation_code_providers_view, "field 'validationCodeProvidersView'", ValidationCodeProvidersView.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.pinView = Utils.findRequiredViewAsType(source, R.id.pin_view, "field 'pinView'", PinView.class);
  }

  @Override
  public void unbind() {
    ClientMobileCodeValidationFragment target = this.target;
    // Unbinding works only once; a second call throws because the target reference has already
    // been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first means the binding no longer holds the fragment, even while its
    // fields are being nulled.
    this.target = null;

    target.mainContainer = null;
    target.codeValidationTextInfo = null;
    target.codeValidationSubmit = null;
    target.codeValidationResendText = null;
    target.validationCodeProvidersView = null;
    target.bottomPanel = null;
    target.pinView = null;
  }
}
