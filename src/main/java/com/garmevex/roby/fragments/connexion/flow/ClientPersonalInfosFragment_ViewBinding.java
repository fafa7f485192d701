/*
 * Connects the personal-info fragment's view fields to the views of its inflated layout and
 * disconnects them again. The constructor looks up each id in source and assigns the result to the
 * matching field of target. Utils.findRequiredViewAsType requires each view to exist with the
 * given type, and the quoted string names the field in any error it raises. unbind nulls every
 * field and drops the target, so the same binding cannot be cleared twice.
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
import com.garmevex.roby.gui.CustomCompatEditText;

public class ClientPersonalInfosFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled; it is set to null by unbind, which marks the binding
     * as cleared.
     */
    private ClientPersonalInfosFragment target;

    public ClientPersonalInfosFragment_ViewBinding(ClientPersonalInfosFragment target, View source) {
        this.target = target;

        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
        target.userFirstNameInput = Utils.findRequiredViewAsType(source, R.id.user_firstname_input, "field 'userFirstNameInput'", TextInputLayout.class);
        target.userFirstname = Utils.findRequiredViewAsType(source, R.id.user_firstname, "field 'userFirstname'", AppCompatEditText.class);
        target.userLastNameInput = Utils.findRequiredViewAsType(source, R.id.user_lastname_input, "field 'userLastNameInput'", TextInputLayout.class);
        target.userLastName = Utils.findRequiredViewAsType(source, R.id.user_lastname, "field 'userLastName'", AppCompatEditText.class);
        target.userInfosSubmit = Utils.findRequiredViewAsType(source, R.id.user_infos_submit, "field 'userInfosSubmit'", Button.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        target.registerGender = Utils.findRequiredViewAsType(source, R.id.register_gender, "field 'registerGender'", CustomCompatEditText.class);
        target.registerGenderInput = Utils.findRequiredViewAsType(source, R.id.register_gender_input, "field 'registerGenderInput'", TextInputLayout.class);
        target.registerGenderButton = Utils.findRequiredViewAsType(source, R.id.register_gender_button, "field 'registerGenderButton'", Button.class);
    }

    @Override
    public void unbind() {
        ClientPersonalInfosFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainContainer = null;
        target.userFirstNameInput = null;
        target.userFirstname = null;
        target.userLastNameInput = null;
        target.userLastName = null;
        target.userInfosSubmit = null;
        target.titleText = null;
        target.registerGender = null;
        target.registerGenderInput = null;
        target.registerGenderButton = null;
    }
}
