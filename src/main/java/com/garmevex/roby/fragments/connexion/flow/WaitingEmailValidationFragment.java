/*
 * Holds a newly registered driver on a screen until the account's email address is confirmed, and
 * offers a way out by turning the account into a client. onCreate picks the layout, onCreateView
 * binds the views, and onViewCreated styles them for a driver, sets the toolbar and close icon,
 * prefills the email and wires three actions; onDestroyView unbinds. Submit reloads the Firebase
 * user and routes by its state: back to the user choice screen when signed out, on to the
 * registration summary when verified, and an error dialog otherwise. Resend asks the API for a new
 * validation mail. The close icon asks for confirmation, then requests a transfer to client and
 * restarts the login check.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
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
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.connexion.UserChoiceFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.tools.webservice.MyCallback;

import retrofit2.Call;
import retrofit2.Response;

public class WaitingEmailValidationFragment extends BaseFragment {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.subtitle)
    TextView subtitle;
    @BindView(R.id.user_email)
    AppCompatEditText userEmail;
    @BindView(R.id.user_email_input)
    TextInputLayout userEmailInput;
    @BindView(R.id.email_validation_resend)
    Button emailValidationResend;
    @BindView(R.id.email_validation_submit)
    Button emailValidationSubmit;
    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the layout id is in place before onCreateView runs.
        idLayout = R.layout.fragment_waiting_email_validation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before any text is set; this screen is always drawn in driver colours, whatever the
        // user's type.
        configureForDriver();
        getConnexionActivity().setDriverToolbar(true, 18);
        getConnexionActivity().showCloseBackIcon(getColor$(R.color.white), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.showAlertDialog(getActivity(),
                        Services.dico().getString("dico.driver.menu.becomeClientPopup.title"),
                        Services.dico().getString("dico.driver.menu.becomeClientPopup.subtitle"),
                        Services.dico().getString("dico.driver.menu.becomeClientPopup.actions.yes"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choosing yes does nothing when the session has no current user.
                                if (Services.session().getCurrentUser() != null) {

                                    // The session and config are switched to client before the
                                    // request is sent, and stay so even if it fails, since
                                    // onFailure only defers to the base callback.
                                    Services.session().setUserType(Config.AuthMode.AuthModeClient);
                                    Services.config().setAuthMode(Config.AuthMode.AuthModeClient);
                                    Services.api().transferToClientAction(Services.session().getCurrentUser().getId()).enqueue(new MyCallback<Void>(getActivity()) {
                                        @Override
                                        public void onResponse(Call<Void> call, Response<Void> response) {
                                            super.onResponse(call, response);
                                            // Only a successful response continues; an error
                                            // response gets nothing beyond the base callback.
                                            if (response.isSuccessful()) {
                                                // The reply can arrive after the fragment has left
                                                // its activity, so the activity is checked before
                                                // use.
                                                if (WaitingEmailValidationFragment.this.getConnexionActivity() != null) {
                                                    // newConnexion is cleared, so this logs in again
                                                    // and the session holds the account as the back
                                                    // end made it: a client.
                                                    WaitingEmailValidationFragment.this.getConnexionActivity().newConnexion = false;
                                                    Services.session().setUserType(Config.AuthMode.AuthModeClient);
                                                    WaitingEmailValidationFragment.this.getConnexionActivity().checkUserAndStart();
                                                }

                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Void> call, Throwable t) {
                                            super.onFailure(call, t);
                                        }
                                    });

                                }
                            }
                        },
                        Services.dico().getString("dico.driver.menu.becomeClientPopup.actions.no"),
                        null);
            }
        });
        title.setText(Services.dico().getString("dico.authentication.driverRegistration.step14.title"));
        subtitle.setText(Services.dico().getString("dico.authentication.driverRegistration.step14.subtitle"));
        // The Firebase address is preferred and the app user's email is the fallback; with
        // neither, the field keeps what the layout gave it.
        if (FirebaseAuth.getInstance().getCurrentUser() != null)
            userEmail.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
        else if (this.getUser() != null)
            userEmail.setText(this.getUser().email);
        emailValidationSubmit.setText(Services.dico().getString("dico.authentication.driverRegistration.step14.submit"));
        emailValidationSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    // Progress stays on until the reload completes, with success or failure, and
                    // is turned off only if the fragment still has its activity.
                    getConnexionActivity().setProgress(true);
                    // reload fetches the user's current state from Firebase, so isEmailVerified
                    // below reflects a confirmation made from the mail after sign-in.
                    FirebaseAuth.getInstance().getCurrentUser().reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (getConnexionActivity() != null) {
                                getConnexionActivity().setProgress(false);
                                // The task result is not inspected; the branches use whatever user
                                // state Firebase holds once it completes. A null user means the
                                // sign-in has ended, so the flow restarts at the user choice
                                // screen.
                                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                                    navMain(new UserChoiceFragment());
                                } else if (FirebaseAuth.getInstance().getCurrentUser().isEmailVerified()) {
                                    navMain(new RegisterSummaryFragment());
                                } else {
                                    AlertDialogUtils.showErrorAlertDialog(getContext(),
                                            Services.dico().getString("dico.authentication.driverRegistration.step14.errors.accountNotValidated"),
                                            null);
                                }
                            }
                        }
                    });
                } else {
                    // Without a Firebase user there is nothing to check, so the flow restarts at
                    // user choice.
                    navMain(new UserChoiceFragment());
                }
            }
        });
        emailValidationResend.setText(Services.dico().getString("dico.authentication.driverRegistration.step14.resend"));
        // The OR keeps the existing paint flags and adds only the underline.
        emailValidationResend.setPaintFlags(emailValidationResend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        emailValidationResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No onFailure is overridden here, so a network error is left to MyCallback's own
                // handling.
                Services.api().userResendValidationMail().enqueue(new MyCallback<Void>(getContext()) {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        super.onResponse(call, response);
                        if (!response.isSuccessful()) {
                            // response.message() is the HTTP reason phrase, shown as it is.
                            AlertDialogUtils.showErrorAlertDialog(WaitingEmailValidationFragment.this.getContext(), response.message(), null);
                        } else {
                            AlertDialogUtils.showAlertDialog(
                                    WaitingEmailValidationFragment.this.getContext(),
                                    Services.dico().getString("dico.authentication.driverRegistration.step14.popupConfirm.title"),
                                    Services.dico().getString("dico.authentication.driverRegistration.step14.popupConfirm.description"),
                                    null);
                        }
                    }
                });
            }
        });
    }
    Unbinder unbinder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Bound here so the fields are set when onViewCreated runs next.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields; a second unbind would throw.
        unbinder.unbind();
    }

    private void configureForDriver() {
        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));
        // A white hint style.
        userEmailInput.setHintTextAppearance(R.style.Item);
        userEmail.setTextColor(getColor$(R.color.white));
        userEmail.setHighlightColor(getColor$(R.color.white));
        // A single white for every state, so the field's underline stays white whether or not it
        // has focus.
        ColorStateList colorStateList = ColorStateList.valueOf(getColor$(R.color.white));
        userEmail.setSupportBackgroundTintList(colorStateList);
        // This setTextAppearance overload takes a Context and applies the style's text attributes
        // to the button.
        emailValidationResend.setTextAppearance(getContext(), R.style.Text_code_resend_driver);
    }
}
