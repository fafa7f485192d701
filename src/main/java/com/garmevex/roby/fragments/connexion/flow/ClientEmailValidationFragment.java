/*
 * Runs the email step of sign-in and registration. In registration mode it checks an email and
 * hands it to the password fragment. In login mode it signs in to Firebase Auth with email and
 * password. In either mode it can sign in with a Google or Facebook credential. The connexion
 * activity's newConnexion flag picks the mode in onViewCreated, in the submit handler and in the
 * credential callback, and the session's user type picks driver or client styling. ButterKnife
 * binds views in onCreateView and clears them in onDestroyView, so the asynchronous callbacks
 * check the activity and views for null; Google results return through onActivityResult by request
 * code and Facebook results through the callback manager registered in onViewCreated.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.BaseActivity;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.connexion.UserChoiceFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.User;

import java.util.Arrays;

/**
 * Holds the bound views plus the Facebook callback manager and the Google request code; mode
 * decisions read flags on the connexion activity rather than fields of its own.
 */
public class ClientEmailValidationFragment extends BaseFragment {
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; unbinding sets
     * every bound view field back to null.
     */
    Unbinder unbinder;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    @BindView(R.id.info_title)
    TextView infoTitle;
    @BindView(R.id.user_email)
    AppCompatEditText userEmail;
    @BindView(R.id.user_email_input)
    TextInputLayout userEmailInput;
    @BindView(R.id.user_password)
    AppCompatEditText userPassword;
    @BindView(R.id.user_password_input)
    TextInputLayout userPasswordInput;

    @BindView(R.id.email_validation_info)
    TextView emailValidationInfo;

    @BindView(R.id.email_validation_google_plus)
    AppCompatButton emailValidationGooglePlus;
    @BindView(R.id.email_validation_facebook)
    AppCompatButton emailValidationFacebook;
    @BindView(R.id.email_validation_twitter)
    AppCompatButton emailValidationTwitter;
    @BindView(R.id.button_forgotten_password)
    Button passwordForgottenButton;
    @BindView(R.id.email_validation_submit)
    Button emailValidationSubmit;

    // For Facebook authentication
    private CallbackManager callbackManager;

    // For Google authentication
    private int RC_SIGN_IN = 215;
    @BindView(R.id.social_layout)
    LinearLayout socialLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is stored on the base class field; onCreateView takes its view from
        // super.onCreateView and only binds it.
        this.idLayout = R.layout.fragment_client_email_validation;
        getConnexionActivity().email = true;
    }

    /**
     * Checks the validity of the textInput
     *
     * @return true if all the input are valid
     */
    private boolean check() {
        // Each branch reports at most one error per call because of the else-if chain, so in login
        // mode an empty email hides an empty-password error until the email is filled.
        // Registration checks the email format through isValidEmail, while login only requires
        // both fields to be non-empty.
        boolean ret = true;
        if (getConnexionActivity().newConnexion) {
            if (userEmail.getText().toString().length() == 0) {
                userEmailInput.setError(Services.dico().getString("dico.authentication.login.step1.email.errors.missingParameter"));
                ret = false;
            } else if (!isValidEmail(userEmail.getText().toString())) {
                userEmailInput.setError(Services.dico().getString("dico.authentication.login.step1.email.errors.invalidValue"));
                ret = false;
            }
        } else {
            if (userEmail.getText().toString().length() == 0) {
                userEmailInput.setError(Services.dico().getString("dico.authentication.login.step1.email.errors.missingParameter"));
                ret = false;
            } else if (userPassword.getText().toString().length() == 0) {
                userPasswordInput.setError(Services.dico().getString("dico.authentication.login.step2.password.errors.missingParameter"));
                ret = false;
            }
        }

        return ret;

    }

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private void signInGoogle() {
        // Builds the account picker intent from the activity's Google API client; the result comes
        // back to onActivityResult carrying RC_SIGN_IN, which is how it is told apart from
        // Facebook results.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(((ConnexionActivity) getActivity()).mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onBackPressed() {
        // Back always leads to UserChoiceFragment through navMain, whatever the mode.
        navMain(new UserChoiceFragment());

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null user type gets the client toolbar. The toolbar's second argument is 4 for a new
        // driver, 3 for a new client and 0 when logging in.
        if (Services.session().getUserType() != null && Services.session().getUserType().equals(Config.AuthMode.AuthModeDriver)) {

            //On configure la toolbar pour les chauffeurs
            this.getConnexionActivity().setDriverToolbar(true, getConnexionActivity().newConnexion ? 4 : 0);
            //On configure le design pour les chauffeurs
            this.configureForDriver();

        } else {
            //On configure la toolbar pour les clients
            this.getConnexionActivity().setClientToolbar(true, getConnexionActivity().newConnexion ? 3 : 0);
        }
        //Change text field and buttons titles depending on the user choice (register or login)
        if (!getConnexionActivity().newConnexion) {
            // Login mode shows the password field, the forgotten-password link and the social
            // buttons, and sets the keyboard action on the email field to move on to the password.
            infoTitle.setText(Services.dico().getString("dico.authentication.login.step1.title"));
            userEmailInput.setHint(Services.dico().getString("dico.authentication.login.step1.email.label"));
            userPasswordInput.setVisibility(View.VISIBLE);
            userPasswordInput.setHint(Services.dico().getString("dico.authentication.login.step2.password.label"));
            userEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            emailValidationSubmit.setText(Services.dico().getString("dico.authentication.login.step2.submit").toUpperCase());
            // The underline span covers the whole string, index 0 up to its length, so the full
            // social title reads as a link.
            SpannableString content = new SpannableString(Services.dico().getString("dico.authentication.login.step1.socialTitle"));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            emailValidationInfo.setText(content);

            SpannableString content2 = new SpannableString(Services.dico().getString("dico.authentication.login.step2.forgotPassword"));
            content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
            passwordForgottenButton.setText(content2);
            socialLayout.setVisibility(View.VISIBLE);
            //Get saved credentials for login
            userEmail.setText(Services.session().getEmailFromPrefs());

            // Both fields are prefilled from the pair saved by the last login submit.
            userPassword.setText(Services.session().getPasswordFromPrefs());
        } else {
            // Registration mode hides the social layout, the password field and the
            // forgotten-password link; the title key depends on whether the session user type is
            // driver.
            socialLayout.setVisibility(View.GONE);
            infoTitle.setText(Services.dico().getString((Services.session().getUserType().equals(Config.AuthMode.AuthModeDriver) ? "dico.authentication.driverRegistration.login.step1.title" : "dico.authentication.register.login.step1.title")));
            userEmailInput.setHint(Services.dico().getString("dico.authentication.login.step1.email.label"));
            userPasswordInput.setVisibility(View.GONE);
            passwordForgottenButton.setVisibility(View.GONE);
            emailValidationSubmit.setText(Services.dico().getString("dico.authentication.login.step1.submit").toUpperCase());
            SpannableString content = new SpannableString(Services.dico().getString("dico.authentication.login.step1.socialTitle"));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            emailValidationInfo.setText(content);
        }

        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();

        // Registers on the shared LoginManager each time the view is created; results reach this
        // callback only when onActivityResult forwards them to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful Facebook login is turned into a Firebase credential, so
                        // both social paths end in signInFirebaseWithCredential.
                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        showToast("");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        showToast(error.getMessage());
                    }
                });

        passwordForgottenButton.setOnClickListener(view1 -> {
            Application.hideKeyboard(getActivity());
            ClientPasswordForgottenFragment registerPasswordFragment = new ClientPasswordForgottenFragment();
            // Opens the forgotten-password screen through navFragment with its four flags; the
            // typed email is not passed along.
            navFragment(registerPasswordFragment, false, false, true, true);
        });
        //Check if entries are valid
        emailValidationSubmit.setOnClickListener(view1 -> {
            Application.hideKeyboard(getActivity());
            if (getConnexionActivity().newConnexion) {// If it's new user
                if (check()) {// Check if entries are valid
                    // Registration only collects the email here; the password is asked for by
                    // RegisterPasswordFragment, which receives the email under the "contactEmail"
                    // argument.
                    RegisterPasswordFragment registerPasswordFragment = new RegisterPasswordFragment();
                    registerPasswordFragment.setArgs("contactEmail", userEmail.getText().toString());
                    navConnection(registerPasswordFragment);
                }
            } else {// Login if it's user that want to sign in
                if (check()) {
                    // Saves the typed email and password before the sign-in result is known, so a
                    // failed attempt still replaces the pair prefilled on the next login screen.
                    Services.session().saveEmailAndPasswordToPrefs(userEmail.getText().toString(), userPassword.getText().toString());
                    // Only when a Firebase user is already signed in with an unverified email is
                    // the typed password kept on the activity.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().isEmailVerified()) {
                        getConnexionActivity().password = userPassword.getText().toString();
                    }
                    this.getConnexionActivity().setProgress(true);
                    // The complete listener is tied to the activity, while the failure and cancel
                    // listeners below are not.
                    FirebaseAuth.getInstance().signInWithEmailAndPassword(userEmail.getText().toString(), userPassword.getText().toString())
                            .addOnCompleteListener(getActivity(), task -> {
                                // getResult() throws a RuntimeExecutionException when the task
                                // failed, so a failed login skips the rest of the try and lands in
                                // the catch, where the wrapped Firebase cause picks the message.
                                try {
                                    if (task.getResult() != null) {

                                        Services.analytics().logEventFB("app_login");

                                    }
                                    if (getConnexionActivity() != null) {
                                        getConnexionActivity().setProgress(false);
                                    }
                                    if (task.isSuccessful()) {
                                        if (getConnexionActivity() != null) {
                                            getConnexionActivity().checkUserAndStart();
                                        }

                                    }
                                } catch (Exception e) {
                                    // An unknown user and a wrong password both show the same
                                    // user-not-found message; focus returns to the email field
                                    // only if the views are still bound.
                                    if (e.getCause() instanceof FirebaseAuthInvalidUserException || e.getCause() instanceof FirebaseAuthInvalidCredentialsException) {
                                        AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.apiErrors.auth.firebaseError.userNotFound"), null);
                                        if (userEmail != null) {
                                            userEmail.requestFocus();
                                        }
                                    } else if (e.getCause() instanceof FirebaseAuthUserCollisionException) {
                                        // An account that already exists with another provider
                                        // gets its own message and also refocuses the email field.
                                        AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.apiErrors.auth.firebaseError.accountExistsWithDifferentCredentials"), null);
                                        if (userEmail != null) {
                                            userEmail.requestFocus();
                                        }
                                    } else {
                                        // Any other failure shows the exception's own message.
                                        AlertDialogUtils.showErrorAlertDialog(getContext(), task.getException().getMessage(), null);
                                    }
                                }
                            }).addOnFailureListener(e -> {
                        // Progress is turned off here for failures, because the complete
                        // listener's try stops at getResult before it reaches setProgress(false).
                        if (getConnexionActivity() != null) {
                            getConnexionActivity().setProgress(false);
                        }
                    }).addOnCanceledListener((OnCanceledListener) () -> {
                        if (getConnexionActivity() != null) {
                            getConnexionActivity().setProgress(false);
                        }
                        // A canceled sign-in shows the same user-not-found message as bad
                        // credentials.
                        AlertDialogUtils.showErrorAlertDialog(getContext(), Services.dico().getString("dico.apiErrors.auth.firebaseError.userNotFound"), null);


                    });


                }
            }
        });
        emailValidationFacebook.setOnClickListener(view12 -> {
            Application.hideKeyboard(getActivity());
            // Logging out first clears any previous Facebook session so a fresh login runs; the
            // result arrives through onActivityResult and callbackManager.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        });
        emailValidationGooglePlus.setOnClickListener(view13 -> {
            Application.hideKeyboard(getActivity());

            // Clearing the default account makes the picker ask again instead of reusing the last
            // account; this is done only when the client is connected.
            if (getConnexionActivity().mGoogleApiClient.isConnected()) {
                getConnexionActivity().mGoogleApiClient.clearDefaultAccountAndReconnect();
            }
            signInGoogle();
        });
        // This button only hides the keyboard.
        emailValidationTwitter.setOnClickListener(view14 -> Application.hideKeyboard(getActivity()));


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code RC_SIGN_IN marks a Google result; every other code goes to the Facebook
        // callback manager, which is null only if the view was never created.
        if (requestCode == RC_SIGN_IN) {//Google authentication flow
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        } else if (callbackManager != null) {
            // Facebook authentication flow
            callbackManager.onActivityResult(requestCode, resultCode, data);

        }


    }

    /**
     * Called when  returning from the google authentication page it creates credential with user token
     *
     * @param result result of the Google sign-in
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result != null && result.isSuccess()) {
            // Uses the Google account's ID token as the Firebase credential; no access token is
            // passed.
            AuthCredential credential = GoogleAuthProvider.getCredential(result.getSignInAccount().getIdToken(), null);

            signInFirebaseWithCredential(credential);
        } else if (result != null && (!result.isSuccess() && (!result.getStatus().isCanceled()
                && !result.getStatus().isInterrupted() && result.getStatus().getStatusMessage() != null))) {
            // An error toast appears only for a failure that was neither canceled nor interrupted
            // and carries a status message; a null result, a cancel or a failure without a message
            // is dropped silently.
            showToast(Services.dico().getString("dico.authentication.errors.googleAuthFailed") + result.getStatus().getStatusMessage());
        }
    }

    /**
     * Called in google and Facebook success
     *
     * @param credential auth credential from Facebook or Gmail
     */
    private void signInFirebaseWithCredential(AuthCredential credential) {
        ((BaseActivity) getActivity()).setProgress(true);
        // Shared by the Google and Facebook paths; progress is shown on whatever activity hosts
        // the fragment and hidden again in the listeners below.
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), task -> {
                    // When the connexion activity is gone by completion time, only the error toast
                    // is shown and no progress or user state is touched.
                    if (getConnexionActivity() != null) {
                        getConnexionActivity().setProgress(false);
                        if (task.isSuccessful() && task.getResult() != null) {
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                                // The logged event depends on mode: registration logs a completed
                                // registration, login logs a login.
                                if (getConnexionActivity().newConnexion) {
                                    Services.analytics().logEventFB("fb_mobile_complete_registration");
                                } else {
                                    Services.analytics().logEventFB("app_login");
                                }
                            }

                            // The user built from the current Firebase user is stored on the
                            // activity before checkUserAndStart, which runs from there.
                            getConnexionActivity().user_t = new User(FirebaseAuth.getInstance().getCurrentUser());
                            getConnexionActivity().checkUserAndStart();
                        } else {
                            if (task.getException() != null) {
                                // Concatenating with "" turns a null localized message into the
                                // text "null" instead of passing null to makeText.
                                Toast.makeText(getActivity(), "" + task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        if (task.getException() != null) {
                            Toast.makeText(getActivity(), "" + task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .addOnFailureListener(getActivity(), e -> {
                    // Runs in addition to the complete listener when the task fails, hiding
                    // progress and showing the failure message.
                    if (getConnexionActivity() != null) {
                        getConnexionActivity().setProgress(false);
                    }
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                });

    }

    /**
     * Called when  returning from the Facebook authentication page it creates credential with user token
     *
     * @param token Token of the user
     */
    private void handleFacebookAccessToken(AccessToken token) {

        // Only the access token string is needed to build the Facebook credential.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        signInFirebaseWithCredential(credential);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must follow super.onCreateView, since the bound views are looked up inside the
        // view it returns.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the view is destroyed nulls every bound field; a second unbind without a
        // new bind would throw.
        unbinder.unbind();
    }

    /**
     * Restyles the screen for drivers on the driver background: white title, field text and button
     * tints, with a light gray forgotten-password link.
     */
    private void configureForDriver() {
        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));

        emailValidationInfo.setTextAppearance(getContext(), R.style.Text_welcome_text_info_driver);
        infoTitle.setTextColor(getColor$(R.color.white));
        changeEditTextColor(userEmailInput, userEmail);
        changeEditTextColor(userPasswordInput, userPassword);
        // One white color state list is shared by the password toggle and the three social
        // buttons.
        ColorStateList csl = ColorStateList.valueOf(getColor$(R.color.white));
        userPasswordInput.setPasswordVisibilityToggleTintList(csl);
        emailValidationGooglePlus.setSupportBackgroundTintList(csl);
        emailValidationFacebook.setSupportBackgroundTintList(csl);
        emailValidationTwitter.setSupportBackgroundTintList(csl);
        passwordForgottenButton.setTextColor(getColor$(R.color.light_gray));
    }

    /**
     * Applies the driver styling to one field: hint appearance from R.style.Item, and white text,
     * highlight and underline tint.
     */
    private void changeEditTextColor(TextInputLayout inputLayout, AppCompatEditText appCompatEditText) {
        inputLayout.setHintTextAppearance(R.style.Item);
        appCompatEditText.setTextColor(getColor$(R.color.white));
        appCompatEditText.setHighlightColor(getColor$(R.color.white));
        appCompatEditText.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }


}
