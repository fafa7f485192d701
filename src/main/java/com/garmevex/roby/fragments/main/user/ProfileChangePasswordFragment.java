/*
 * Change-password form with fields for the current password, the new one and its confirmation. On
 * save, fieldsAreValid checks them in order and shows one error at a time. changePassword then
 * re-authenticates the current Firebase user with their email and the typed current password,
 * calls updatePassword only if that succeeds, and goes back on success. Errors from either step
 * appear on the matching input field.
 */
package com.garmevex.roby.fragments.main.user;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;

public class ProfileChangePasswordFragment extends BaseFragment {
    @BindView(R.id.profile_password_title)
    TextView            profilePasswordTitle;

    @BindView(R.id.profile_password_old)
    TextInputLayout     profilePasswordOld;
    @BindView(R.id.profile_password_old_field)
    EditText            profilePasswordOldField;

    @BindView(R.id.profile_password_new)
    TextInputLayout     profilePasswordNew;
    @BindView(R.id.profile_password_new_field)
    EditText            profilePasswordNewField;

    @BindView(R.id.profile_password_new_confirm)
    TextInputLayout     profilePasswordNewConfirm;
    @BindView(R.id.profile_password_new_confirm_field)
    EditText            profilePasswordNewConfirmField;

    @BindView(R.id.profile_password_validate_action)
    Button              profilePasswordValidateAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set here because BaseFragment's onCreateView reads idLayout.
        idLayout = R.layout.fragment_profile_change_password;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume always uses the driver toolbar, while onDestroyView picks client or driver by
        // user type.
        this.getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.parameters.title"));
        this.getNavigationActivity().enableViews(true);
        this.getNavigationActivity().setNavigationIconColor(Color.WHITE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the toolbar by user type; only clients also get resetBurgerColor.
        if (getUser() != null) {
            if (getUser().isClient) {
                this.getNavigationActivity().setClientToolbar(null);
                this.getMainActivity().resetBurgerColor();
            } else this.getNavigationActivity().setDriverToolbar(null);
        }
        this.getNavigationActivity().enableViews(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are bound to the view returned by BaseFragment.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        profilePasswordTitle.setText(Services.dico().getString("dico.client.parameters.password"));

        profilePasswordNew.setHint(Services.dico().getString("dico.client.parameters.newPassword"));
        profilePasswordOld.setHint(Services.dico().getString("dico.client.parameters.currentPassword"));
        profilePasswordNewConfirm.setHint(Services.dico().getString("dico.client.parameters.confirmPassword"));

        profilePasswordValidateAction.setText(Services.dico().getString("dico.common.navigation.save"));

        profilePasswordValidateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fieldsAreValid()) {
                    // do nothing if new and confirm do not match
                    if (!TextUtils.equals(profilePasswordNewField.getText().toString(), profilePasswordNewConfirmField.getText().toString())) {

                        return;
                    }

                    changePassword();
                }
            }
        });
    }
    /**
     * Checks the current password, the new one, the confirmation and then whether they match,
     * stopping at the first failure. Each check that passes clears its own error. With the current
     * password filled and the new one empty, the old error is cleared, the new error is set, and
     * the confirmation error is not touched.
     */
    private boolean fieldsAreValid() {
        // Old Password
        if (TextUtils.isEmpty(profilePasswordOldField.getText().toString())) {
            this.profilePasswordOld.setError(Services.dico().getString("dico.common.parameters.oldPassword"));
            return false;
        }
        profilePasswordOld.setError(null);

        // New Password
        if (TextUtils.isEmpty(profilePasswordNewField.getText().toString())) {
            profilePasswordNew.setError(Services.dico().getString("dico.common.parameters.newPassword"));
            return false;
        }
        profilePasswordNew.setError(null);

        if (TextUtils.isEmpty(profilePasswordNewConfirmField.getText().toString())) {
            profilePasswordNewConfirm.setError(Services.dico().getString("dico.common.parameters.newPassword"));
            return false;
        }
        profilePasswordNewConfirm.setError(null);
        // Confirm Password
        if (!TextUtils.equals(profilePasswordNewField.getText().toString(), profilePasswordNewConfirmField.getText().toString())) {
            profilePasswordNewConfirm.setError(Services.dico().getString("dico.common.parameters.matchPassword"));
            return false;
        }
        profilePasswordNewConfirm.setError(null);

        return true;
    }

    private void changePassword()
    {
        // The keyboard is hidden and progress shown before the asynchronous re-authentication
        // starts.
        Application.hideKeyboard(this.getActivity());
        this.getMainActivity().setProgress(true);

        // The credential pairs this Firebase user's email with the typed current password;
        // updatePassword runs only after re-authentication succeeds.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Get auth credentials from the user for re-authentication
        AuthCredential credential = EmailAuthProvider
                .getCredential(user.getEmail(), profilePasswordOldField.getText().toString());

        // Prompt the user to re-provide their sign-in credentials
        user.reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // If the fragment no longer has a main activity when re-authentication
                        // completes, nothing further is done.
                        if (getMainActivity() != null) {
                            // Progress is cleared before updatePassword starts, so the second step
                            // runs without the indicator.
                            getMainActivity().setProgress(false);
                            if (task.isSuccessful()) {
                                user.updatePassword(profilePasswordNewField.getText().toString())
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // If the update fails, the error is shown on the
                                                // new password field and the screen stays open.
                                                if (task.isSuccessful()) {

                                                    // A successful update leaves the screen through the
                                                    // activity's back navigation.
                                                    getNavigationActivity().onBackPressed();
                                                } else {
                                                    profilePasswordNew.setError(Services.dico().getString("dico.common.parameters.newPassword"));
                                                }
                                            }
                                        });
                            }

                            else {
                                // Authentication failed
                                profilePasswordOld.setError(Services.dico().getString("dico.common.parameters.oldPassword"));
                            }
                        }
                    }
                });
    }
}
