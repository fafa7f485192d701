/*
 * Lets a user request a password reset email from Firebase Authentication. The email field is
 * prefilled from the "contactEmail" argument. The submit button runs check, which rejects an empty
 * or malformed address with an error dialog, and then calls sendPasswordResetEmail with the
 * field's current text. On success a confirmation dialog leads to ClientEmailValidationFragment;
 * on failure an invalid-credentials exception shows a user-not-found message, and any other
 * exception shows its own message. Driver users get the driver colour scheme.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;

public class ClientPasswordForgottenFragment extends BaseFragment {


    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.email_text)
    AppCompatEditText emailText;
    @BindView(R.id.email)
    TextInputLayout emailInput;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    /**
     * Email passed in the arguments. It only seeds the field, and whatever the field holds at
     * submit time is what gets sent.
     */
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once in onCreate; a missing value leaves the field empty when onViewCreated sets
        // it.
        email = getArgs("contactEmail");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Unbinder returned by bind is not stored here.
        View view = inflater.inflate(R.layout.fragment_client_password_forgotten, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    private boolean check() {
        if (emailText.getText().toString().length() == 0) {
            AlertDialogUtils.showErrorAlertDialog(getContext(),
                    Services.dico().getString("dico.authentication.login.forgottenPassword.email.errors.missingParameter"), null);
            return false;
        } else if (!isValidEmail(emailText.getText().toString())) {
            AlertDialogUtils.showErrorAlertDialog(getContext(),
                    Services.dico().getString("dico.authentication.login.forgottenPassword.email.errors.invalidValue"), null);
            return false;
        }

        return true;
    }

    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    private void configureForDriver() {
        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));
        title.setTextAppearance(getContext(), R.style.Text_welcome_text_info_driver);
        emailInput.setHintTextAppearance(R.style.Item);
        emailText.setTextColor(getColor$(R.color.white));

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Same toolbar and driver handling as the phone screen: in ConnexionActivity the session
        // user type decides, and elsewhere the current user's driver flag decides.
        if (getActivity() instanceof ConnexionActivity) {

            getConnexionActivity().setClientToolbar(true, 1);
            if (Services.session().getUserType().equals(Config.AuthMode.AuthModeDriver)) {
                configureForDriver();
                getConnexionActivity().setDriverToolbar(true, 2);
            }
        } else {
            if (Services.session().getCurrentUser() != null && Services.session().getCurrentUser().isDriver)
                configureForDriver();
        }

        setUI("dico.authentication.login.forgottenPassword");
        emailText.setText(email);
        submit.setText(Services.dico().getString("dico.authentication.login.forgottenPassword.submit"));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check()) {
                    // The keyboard is hidden and Firebase is contacted only when check passes.
                    Application.hideKeyboard(getActivity());

                    // The listener runs when the Firebase task ends, after this click handler has
                    // already returned.
                    FirebaseAuth.getInstance().sendPasswordResetEmail(emailText.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                AlertDialogUtils.showAlertDialog(getContext(),
                                        Services.dico().getString("dico.authentication.login.forgottenPassword.confirmationMessage"),
                                        null,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Navigation waits until the user confirms the
                                                // dialog.
                                                navFragment(new ClientEmailValidationFragment(), false, false, true, true);

                                            }
                                        });
                            } else {
                                try {
                                    // Rethrowing the task's exception lets the catch clauses below
                                    // choose the message by exception type.
                                    throw task.getException();
                                } catch (FirebaseAuthInvalidCredentialsException e) {
                                    // Focus returns to the email field so the address can be
                                    // corrected.
                                    AlertDialogUtils.showErrorAlertDialog(getContext(),
                                            Services.dico().getString("dico.apiErrors.auth.firebaseError.userNotFound"), null);
                                    emailText.requestFocus();
                                } catch (Exception e) {
                                    // Any other failure shows the exception's own text rather than
                                    // a dico string.
                                    AlertDialogUtils.showErrorAlertDialog(getContext(), task.getException().getMessage(), null);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the superclass cleanup runs; no view bindings are released here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
