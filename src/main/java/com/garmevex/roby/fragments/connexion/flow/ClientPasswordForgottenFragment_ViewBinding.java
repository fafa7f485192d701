/*
 * Butter Knife binding for ClientPasswordForgottenFragment. The constructor assigns each annotated
 * field from the inflated layout by id and type, and unbind sets the fields back to null; unbind
 * can run only once.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class ClientPasswordForgottenFragment_ViewBinding implements Unbinder {
    private ClientPasswordForgottenFragment target;

    @UiThread
    public ClientPasswordForgottenFragment_ViewBinding(ClientPasswordForgottenFragment target, View source) {
        // Keeps the fragment so that unbind can clear the same fields later.
        this.target = target;

        // Each lookup fails the binding, naming the quoted field, if the view is missing or has
        // another type.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.emailText = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'emailText'", AppCompatEditText.class);
        target.emailInput = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailInput'", TextInputLayout.class);
        target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
        target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ClientPasswordForgottenFragment target = this.target;
        // target is cleared before the fields, so a repeated unbind finds null here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.emailText = null;
        target.emailInput = null;
        target.submit = null;
        target.bottomPanel = null;
        target.mainContainer = null;
    }
}
