/*
 * Butter Knife binding for ClientMobileFragment. The constructor looks up each annotated view in
 * the inflated layout by id and type and writes it into the fragment's field, and unbind writes
 * null back into the same fields. ButterKnife.bind creates it, and the fragment holds it as its
 * Unbinder.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.ValidationCodeProvidersView;
import com.garmevex.roby.tools.phoneField.PhoneInputLayout;

public class ClientMobileFragment_ViewBinding implements Unbinder {
    private ClientMobileFragment target;

    /**
     * Each lookup requires the view to exist with the given type; a missing or mismatched view
     * fails the binding, and the quoted field name appears in the error.
     */
    @UiThread
    public ClientMobileFragment_ViewBinding(ClientMobileFragment target, View source) {
        this.target = target;

        target.container = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'container'", RelativeLayout.class);
        target.signinTextInfo = Utils.findRequiredViewAsType(source, R.id.signin_text_info, "field 'signinTextInfo'", TextView.class);
        target.signinPhoneInput = Utils.findRequiredViewAsType(source, R.id.signin_phone_input, "field 'signinPhoneInput'", PhoneInputLayout.class);
        target.validationCodeProvidersView = Utils.findRequiredViewAsType(source, R.id.validation_code_providers_view, "field 'validationCodeProvidersView'", ValidationCodeProvidersView.class);
        target.terms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'terms'", TextView.class);
        target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);

        target.codeValidationAlreadyButton = Utils.findRequiredViewAsType(source, R.id.code_validation_already_button, "field 'codeValidationAlreadyButton'", Button.class);
        target.resendLayout = Utils.findRequiredViewAsType(source, R.id.resend_layout, "field 'resendLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ClientMobileFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Releasing the views lets them be collected once the fragment's view is destroyed, even
        // while the fragment itself lives on.
        target.container = null;
        target.signinTextInfo = null;
        target.signinPhoneInput = null;
        target.validationCodeProvidersView = null;
        target.terms = null;
        target.checkbox = null;
        target.codeValidationAlreadyButton = null;
        target.resendLayout = null;

    }
}
