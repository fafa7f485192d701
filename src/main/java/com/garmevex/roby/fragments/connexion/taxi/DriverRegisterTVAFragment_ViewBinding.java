/*
 * Connects the view fields of DriverRegisterTVAFragment to the views of an inflated layout, and
 * clears them again. The constructor looks up each view by id inside the source view and assigns
 * it to the matching field on the target. unbind nulls those same fields and drops the target
 * reference, so each binding can be released only once.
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

public class DriverRegisterTVAFragment_ViewBinding implements Unbinder {
    private DriverRegisterTVAFragment target;

    public DriverRegisterTVAFragment_ViewBinding(DriverRegisterTVAFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view has another type. The
        // quoted field description names the field in that failure message.
        target.signinTextInfo = Utils.findRequiredViewAsType(source, R.id.signin_text_info, "field 'signinTextInfo'", TextView.class);
        target.registerDriverTvaCompany = Utils.findRequiredViewAsType(source, R.id.register_driver_tva_company, "field 'registerDriverTvaCompany'", AppCompatEditText.class);
        target.registerDriverTvaCompanyInput = Utils.findRequiredViewAsType(source, R.id.register_driver_tva_company_input, "field 'registerDriverTvaCompanyInput'", TextInputLayout.class);
        target.registerDriverTva = Utils.findRequiredViewAsType(source, R.id.register_driver_tva, "field 'registerDriverTva'", AppCompatEditText.class);
        target.registerDriverTvaInput = Utils.findRequiredViewAsType(source, R.id.register_driver_tva_input, "field 'registerDriverTvaInput'", TextInputLayout.class);
        target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
        target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        DriverRegisterTVAFragment target = this.target;
        // A null target means this binding was already released, so a repeated unbind fails here
        // instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so any later unbind call sees
        // null and throws.
        this.target = null;

        target.signinTextInfo = null;
        target.registerDriverTvaCompany = null;
        target.registerDriverTvaCompanyInput = null;
        target.registerDriverTva = null;
        target.registerDriverTvaInput = null;
        target.signinButton = null;
        target.bottomPanel = null;
        target.mainContainer = null;
    }
}
