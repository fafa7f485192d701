/*
 * Connects the password fragment's view fields to the views of its inflated layout and disconnects
 * them again. The constructor assigns each required view, looked up by id and type in source, to
 * the matching field of target. Utils.findRequiredViewAsType uses the quoted field name in its
 * error when a view is absent or of the wrong type. unbind nulls every field and drops the target,
 * so it can run only once per binding.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class RegisterPasswordFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private RegisterPasswordFragment target;

    public RegisterPasswordFragment_ViewBinding(RegisterPasswordFragment target, View source) {
        this.target = target;

        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
        target.userPasswordInput = Utils.findRequiredViewAsType(source, R.id.user_password_input, "field 'userPasswordInput'", TextInputLayout.class);
        target.userPassword = Utils.findRequiredViewAsType(source, R.id.user_password, "field 'userPassword'", AppCompatEditText.class);
        target.infoTitle = Utils.findRequiredViewAsType(source, R.id.info_title, "field 'infoTitle'", TextView.class);
        target.userPasswordConfirmInput = Utils.findRequiredViewAsType(source, R.id.user_password_confirm_input, "field 'userPasswordConfirmInput'", TextInputLayout.class);
        target.userPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.user_password_confirm, "field 'userPasswordConfirm'", AppCompatEditText.class);
        target.userPasswordSubmit = Utils.findRequiredViewAsType(source, R.id.user_password_submit, "field 'userPasswordSubmit'", Button.class);
    }

    @Override
    public void unbind() {
        RegisterPasswordFragment target = this.target;
        // Throws on a second unbind rather than clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainContainer = null;
        target.userPasswordInput = null;
        target.userPassword = null;
        target.infoTitle = null;
        target.userPasswordConfirmInput = null;
        target.userPasswordConfirm = null;
        target.userPasswordSubmit = null;
    }
}
