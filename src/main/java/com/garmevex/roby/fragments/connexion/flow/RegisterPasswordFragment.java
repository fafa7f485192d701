/*
 * Password step of the connexion flow, which either creates a Firebase account or signs into an
 * existing one. onCreate reads the email and names from the fragment arguments. onViewCreated
 * styles the screen for a driver or a client and wires the submit button, which validates the
 * input and then calls processLoginOrSignup. The connexion activity's newConnexion flag chooses
 * the path: true creates the account and needs a matching confirmation field, false signs in with
 * the password alone. Both paths show the activity's progress indicator until Firebase answers,
 * and on success they hand over to the activity's checkUserAndStart.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;

public class RegisterPasswordFragment extends BaseFragment
{
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    @BindView(R.id.user_password_input)
    TextInputLayout userPasswordInput;
    @BindView(R.id.user_password)
    AppCompatEditText userPassword;
    @BindView(R.id.info_title)
    TextView infoTitle;
    @BindView(R.id.user_password_confirm_input)
    TextInputLayout userPasswordConfirmInput;
    @BindView(R.id.user_password_confirm)
    AppCompatEditText userPasswordConfirm;
    @BindView(R.id.user_password_submit)
    Button userPasswordSubmit;
    Unbinder unbinder;
    /**
     * Read from the "contactEmail" argument; while it is null, submit shows the missing-password
     * error and never reaches Firebase.
     */
    private String email;
    private String firstName;
    private String lastName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idLayout = R.layout.fragment_client_password;

        // The arguments are read once in onCreate, before any view exists.
        email = getArgs("contactEmail");
        firstName = getArgs("firstname");
        lastName= getArgs("lastname");
    }

    /**
     * Precondition: the email is non-null and the password is non-empty, both checked by the
     * submit handler. The password is read from the field when the call starts and again inside
     * the callbacks.
     */
    private void processLoginOrSignup() {

        getConnexionActivity().setProgress(true);
        if (getConnexionActivity().newConnexion) {
            // The listener is registered with the activity, so Play Services removes it when that
            // activity stops.
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(
                    email,
                    userPassword.getText().toString())
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            // If the fragment is no longer attached to a connexion activity when
                            // Firebase answers, the result is ignored.
                            if (getConnexionActivity() != null) {

                                getConnexionActivity().setProgress(false);
                                if (task.isSuccessful() && task.getResult() != null) {
                                    // The registration event is logged only when Firebase also
                                    // reports a signed-in current user.
                                    if (FirebaseAuth.getInstance().getCurrentUser()!=null){
                                        Services.analytics().logEventFB("fb_mobile_complete_registration");

                                    }
                                    // The email and password are saved to preferences, and the
                                    // password is kept on the activity, before checkUserAndStart
                                    // runs, so that step can use them.
                                    Services.session().saveEmailAndPasswordToPrefs(email, userPassword.getText().toString());
                                    getConnexionActivity().password = userPassword.getText().toString();
                                    getConnexionActivity().checkUserAndStart();

                                } else {

                                    // Rethrowing the task's exception lets the catch clauses
                                    // choose by type. The specific Firebase exceptions come first
                                    // and the general Exception last.
                                    try {
                                        throw task.getException();
                                    } catch (FirebaseAuthWeakPasswordException e) {

                                        AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.apiErrors.auth.firebaseError.FirebaseAuthWeakPasswordException"), null);

                                    } catch (FirebaseAuthUserCollisionException e) {

                                        // For an email that is already registered, the positive
                                        // button switches the flow to sign-in by clearing
                                        // newConnexion and opening ClientEmailValidationFragment.
                                        // Cancel only closes the dialog.
                                        AlertDialogUtils.showErrorAlertDialog ( getContext(),
                                                Services.dico().getString("dico.authentication.login.step1.email.errors.alreadyExists"),
                                                Services.dico().getString("dico.authentication.login.step2.submit"),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        getConnexionActivity().newConnexion = false;
                                                        getConnexionActivity().navFragment(new ClientEmailValidationFragment(), false, false, true, true);


                                                    }
                                                },
                                                Services.dico().getString("dico.common.navigation.cancel"),
                                                null);


                                    } catch (Exception e) {

                                        // For any other error, the raw exception message is shown
                                        // and the fragment is popped off the back stack.
                                        AlertDialogUtils.showErrorAlertDialog(getContext(), task.getException().getMessage(), null);
                                        getFragmentManager().popBackStack();
                                    }
                                }
                            }
                        }
                    });

        } else {

            // The password is kept on the activity before sign-in only when there is no Firebase
            // user yet, or when that user's email is not verified.
            if (FirebaseAuth.getInstance().getCurrentUser() == null || !FirebaseAuth.getInstance().getCurrentUser().isEmailVerified()) {
                getConnexionActivity().password = userPassword.getText().toString();
            }
            FirebaseAuth.getInstance().signInWithEmailAndPassword(
                    email,
                    userPassword.getText().toString())
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {

                                    getConnexionActivity().setProgress(false);
                                    if (task.isSuccessful() && task.getResult() != null) {
                                        Services.analytics().logEventFB("app_login");
                                        getConnexionActivity().checkUserAndStart();
                                    } else if (Services.session().isInternetActive) {

                                        AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.authentication.login.step2.password.errors.invalidValue"), null);
                                    } else {

                                        AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.common.missingInternet"), null);

                                    }
                                }
                            }
                    );
        }
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        infoTitle.setText(Services.dico().getString("dico.authentication.register.password.description"));
        userPasswordConfirmInput.setHint(Services.dico().getString("dico.authentication.register.password.labelPasswordConfirmation"));
        userPasswordInput.setHint(Services.dico().getString("dico.authentication.login.step2.password.label"));

        // Drivers get the recoloured screen and the driver toolbar; every other user type gets the
        // client toolbar.
        if (Services.session().getUserType().equals(Config.AuthMode.AuthModeDriver)) {

            configureForDriver();
            getConnexionActivity().setDriverToolbar(true, 5);

        } else {
            getConnexionActivity().setClientToolbar(true, 4);
        }

        // For a new account, Next moves from the password to the confirmation field; for a
        // sign-in, the password field itself ends with Done.
        if (getConnexionActivity().newConnexion) {
            userPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            userPasswordConfirm.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            userPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        userPasswordSubmit.setText(Services.dico().getString("dico.authentication.login.step2.submit"));

        userPasswordSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Application.hideKeyboard(getActivity());
                // A missing email and an empty password show the same error on the password input.
                if (email == null || TextUtils.isEmpty(userPassword.getText().toString())) {
                    userPasswordInput.setError(Services.dico().getString("dico.authentication.login.step2.password.errors.missingParameter"));

                }
                else {
                    if (getConnexionActivity().newConnexion) {
                        // The confirmation must be non-empty and exactly equal to the password,
                        // with no trimming and no case folding. For example, "abc" against "abc "
                        // fails, shows a dialog and makes no Firebase call.
                        if (TextUtils.isEmpty(userPasswordConfirm.getText().toString()) || !userPasswordConfirm.getText().toString().equals(userPassword.getText().toString())) {
                            AlertDialogUtils.showalertDialog(getContext(), Services.dico().getString("dico.authentication.login.step2.password.errors.invalidValue"), Services.dico().getString("dico.common.navigation.ok"), null);
                        } else {

                            processLoginOrSignup();
                        }
                    } else {
                        processLoginOrSignup();
                    }
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Recolours the screen for the driver background: white title text, white input text and
     * tints, and white password-visibility toggles on both inputs.
     */
    private void configureForDriver() {

        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));
        infoTitle.setTextColor(getColor$(R.color.white));

        changeEditTextColor(userPasswordInput, userPassword);
        changeEditTextColor(userPasswordConfirmInput, userPasswordConfirm);

        userPasswordInput.setPasswordVisibilityToggleTintList(AppCompatResources.getColorStateList(getContext(), R.color.white));
        userPasswordConfirmInput.setPasswordVisibilityToggleTintList(AppCompatResources.getColorStateList(getContext(), R.color.white));
    }

    /**
     * Applies the Item hint style and white text, highlight and underline tint to one input and
     * its layout.
     */
    private void changeEditTextColor(TextInputLayout inputLayout, AppCompatEditText editText) {

        inputLayout.setHintTextAppearance(R.style.Item);
        editText.setTextColor(getColor$(R.color.white));
        editText.setHighlightColor(getColor$(R.color.white));
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }

}
