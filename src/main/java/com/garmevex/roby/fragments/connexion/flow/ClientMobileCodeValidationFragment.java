/*
 * Lets the user enter the phone verification code, checks it with the server, and lets them ask
 * for a new code while resends are throttled. The codeToken, phone and isForUpdate values read
 * from the arguments in onCreate feed both the check in validate and the resend request in
 * resendAction. A successful resend replaces codeToken, so later checks send the newest one. A
 * successful check stores the returned validation token and then either hands the phone and token
 * back to the calling activity or moves on to the email step. Whether a resend is allowed depends
 * on the expiration date kept by the installation manager, which buildResendUI polls on a Handler
 * every half second until it passes.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chaos.view.PinView;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.UserPhoneActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.ValidationCodeProvidersView;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.action.PhoneValidationCheckAction;
import com.garmevex.roby.service.api.model.action.PhoneValidationRequestAction;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class ClientMobileCodeValidationFragment extends BaseFragment {
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    @BindView(R.id.code_validation_text_info)
    TextView codeValidationTextInfo;
    @BindView(R.id.code_validation_submit)
    Button codeValidationSubmit;
    @BindView(R.id.code_validation_resend_text)
    TextView codeValidationResendText;
    @BindView(R.id.validation_code_providers_view)
    ValidationCodeProvidersView validationCodeProvidersView;
    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;
    @BindView(R.id.pin_view)
    PinView pinView;
    /**
     * Identifies the pending code request on the server; it starts from the arguments and is
     * overwritten after each resend that returns a body, so validate always sends the latest one.
     */
    private String codeToken;
    private String phone;
    /**
     * When true, a successful check returns its result to the calling activity instead of
     * continuing the flow; it stays false when there are no arguments.
     */
    private boolean isForUpdate;

    /**
     * Set in onCreateView and released in onDestroyView, so the bound view fields are only usable
     * between those two calls.
     */
    Unbinder unbinder;
    /**
     * The countdown runnable and its handler are both kept so the pending tick can be removed when
     * the countdown ends or the fragment is destroyed.
     */
    private Runnable expirationResendRunnable;
    private Handler expirationResendHandler;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        idLayout = R.layout.fragment_client_mobile_code_validation;

        // Fields are filled only from non-empty arguments; otherwise codeToken and phone stay null
        // and isForUpdate stays false.
        if (getArguments() != null && !getArguments().isEmpty()) {
            codeToken = getArgs("codeToken");
            phone = getArgs("phone");
            isForUpdate = getArguments().getBoolean("isForUpdate");
        }
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The number of pin boxes follows the configured code length; without a registration
        // config the PinView keeps its own default count.
        if (Services.config().registration != null) {
            pinView.setItemCount(Services.config().registration.codeLength);
        }
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Submit is enabled only when every box is filled, and a full entry starts the
                // check at once: with four boxes, typing the fourth digit calls validate without a
                // tap.
                if (s.length() == pinView.getItemCount()) {
                    codeValidationSubmit.setEnabled(true);
                    validate(s.toString());
                } else {
                    codeValidationSubmit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Styling depends on the host. In ConnexionActivity the session user type picks the driver
        // toolbar (step 3) or the client toolbar (step 2). Any other host is cast to
        // UserPhoneActivity, and only when the current user is a driver.
        if (getActivity() instanceof ConnexionActivity) {
            if (Services.session().getUserType().equals(Config.AuthMode.AuthModeDriver)) {
                configureForDriver();
                getConnexionActivity().setDriverToolbar(true, 3);
            } else {
                getConnexionActivity().setClientToolbar(true, 2);
            }
        } else if (Services.session().getCurrentUser() != null && Services.session().getCurrentUser().isDriver) {
            configureForDriver();
            ((UserPhoneActivity) getActivity()).setDriverToolbar();
        }

        codeValidationTextInfo.setText(Services.dico().getString("dico.phoneValidation.registration.step2.title"));

        codeValidationSubmit.setEnabled(false);
        codeValidationSubmit.setText(Services.dico().getString("dico.phoneValidation.registration.step2.submit"));
        codeValidationSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate(pinView.getText().toString());
            }
        });

        // The providers view lists the configured channels, or gets null when there is no
        // registration config; tapping a channel opens the resend confirmation.
        validationCodeProvidersView.configure("step2", Services.config().registration != null ? Services.config().registration.availableChannels : null, new ValidationCodeProvidersView.ValidationCodeProviderListener() {
            @Override
            public void onProviderClicked(ValidationCodeProvidersView.ValidationCodeProvider provider) {
                resendAction(provider);
            }
        });

        // Runs last so the resend area reflects an expiration date already stored, such as a
        // throttle that is still running.
        buildResendUI();
    }

    private void validate(String code) {
        Application.hideKeyboard(getActivity());

        // An empty code never reaches the server; it only shows the invalid-value error dialog.
        if (!code.isEmpty()) {
            PhoneValidationCheckAction action = new PhoneValidationCheckAction();
            action.code = code;
            action.codeToken = codeToken;

            Services.api().phoneValidationCheckAction(action).enqueue(new MyCallback<Document<PhoneValidationCheckAction>>(getActivity()) {
                @Override
                public void onResponse( Call<Document<PhoneValidationCheckAction>> call,  Response<Document<PhoneValidationCheckAction>> response) {
                    super.onResponse(call, response);
                    // Only a successful response with a body moves the flow forward; other
                    // responses change nothing here.
                    if (response.isSuccessful() && response.body() != null) {
                        Services.installationManager().setPhoneToken(response.body().get().validationToken);
                        // The stored code token is cleared once the code has been accepted,
                        // because it is no longer needed.
                        Services.installationManager().setCodeToken(null);
                        if (isForUpdate) {
                            Intent intent = new Intent();
                            intent.putExtra("phone", phone);
                            intent.putExtra("phoneToken", response.body().get().validationToken);
                            // In update mode the caller gets result code 200 with the phone and
                            // phoneToken extras, and the host activity then finishes.
                            getActivity().setResult(200, intent);
                            getActivity().finish();
                        } else {
                            navFragment(new ClientEmailValidationFragment(), false, false, true, false);
                        }
                    }
                }
            });
        } else {
            AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.phoneValidation.update.step2.code.errors.invalidValue"), null);
        }
    }

    private void resendAction( final ValidationCodeProvidersView.ValidationCodeProvider provider) {
        // The request carries the phone, the current codeToken, the provider's name as its mode
        // and the installation id; it is sent only after the user confirms the dialog.
        final PhoneValidationRequestAction action = new PhoneValidationRequestAction();
        action.phone = phone;
        action.codeToken = codeToken;
        action.mode = provider.toString();
        action.installation = Services.installationManager().getInstallationId();

        String stKey;
        // The dialog subtitle key depends on the channel, and any other provider falls back to the
        // generic subtitle. The phone number then replaces "%@" in the text.
        switch (provider) {
            case ValidationCodeProviderSMS:
                stKey = "dico.phoneValidation.registration.step1.popin.subtitleSms";
                break;
            case ValidationCodeProviderPhone:
                stKey = "dico.phoneValidation.registration.step1.popin.subtitleVoice";
                break;
            case ValidationCodeProviderWhatsApp:
                stKey = "dico.phoneValidation.registration.step1.popin.subtitleWhatsApp";
                break;
            default:
                stKey = "dico.phoneValidation.registration.step1.popin.subtitle";
                break;
        }

        AlertDialogUtils.showalertDialog(getActivity(),Services.dico().getStringWithReplace(stKey, "%@", phone), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Services.api().phoneValidationRequestAction(action).enqueue(new MyCallback<Document<PhoneValidationRequestAction>>(getActivity()) {
                    @Override
                    public void onResponse( Call<Document<PhoneValidationRequestAction>> call,  Response<Document<PhoneValidationRequestAction>> response) {
                        super.onResponse(call, response);
                        // Only a non-null body is required here. A nextRequestAvailableAt of 0
                        // leaves the throttle alone; any other value becomes a Date in epoch
                        // milliseconds and restarts the countdown.
                        if (response.body() != null) {
                            codeToken = response.body().get().codeToken;
                            if (response.body().get().nextRequestAvailableAt != 0) {
                                Services.installationManager().setExpirationResendDate(new Date(response.body().get().nextRequestAvailableAt));
                                buildResendUI();
                            }
                            // The chosen mode and the new code token are kept by the installation
                            // manager so they outlast this screen.
                            Services.installationManager().setPreferredCommunicationMode(action.mode);
                            Services.installationManager().setCodeToken(codeToken);
                        }
                    }
                });
            }
        });
    }

    private void buildResendUI() {
        codeValidationResendText.setText(Services.dico().getString("dico.phoneValidation.registration.step2.cta"));

        // With a stored expiration date the channel list is hidden and the countdown text is
        // shown; without one, only the channel list is shown.
        if (Services.installationManager().getExpirationResendDate() != null) {
            validationCodeProvidersView.setVisibility(View.GONE);
            codeValidationResendText.setVisibility(View.VISIBLE);

            expirationResendHandler = new Handler();
            expirationResendRunnable = new Runnable() {
                @Override
                public void run() {
                    // Ticks stop once the activity is gone or finishing. The repost sits inside
                    // the null-date check, so the loop also stops when the date is cleared.
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                        if (Services.installationManager().getExpirationResendDate() != null) {
                            Calendar time = Calendar.getInstance();
                            time.setTime(Application.getTrueTimeIfPossible());
                            // Changing the zone does not change the instant, so the difference
                            // below is in absolute milliseconds.
                            time.setTimeZone(TimeZone.getTimeZone("GMT"));
                            Date currentLocalTime = time.getTime();

                            // Integer division truncates to whole seconds: 2500 ms left gives 2,
                            // and 900 ms gives 0, which already ends the countdown.
                            long duration = (Services.installationManager().getExpirationResendDate().getTime() - currentLocalTime.getTime()) / 1000;

                            if (duration <= 0) {
                                // Clearing the date both ends the loop and makes the next
                                // buildResendUI call show the channel list.
                                Services.installationManager().setExpirationResendDate(null);

                                if (expirationResendRunnable != null && expirationResendHandler != null) {
                                    expirationResendHandler.removeCallbacks(expirationResendRunnable);
                                }
                                if (codeValidationResendText != null) {
                                    validationCodeProvidersView.setVisibility(View.VISIBLE);
                                    codeValidationResendText.setVisibility(View.GONE);
                                    codeValidationResendText.setText(Services.dico().getString("dico.phoneValidation.registration.step2.cta"));
                                }
                            } else {
                                // For example, 12 seconds left gives "12s", which replaces ${time}
                                // in the waiting text.
                                String time_text = duration + "s";
                                if (codeValidationResendText != null) {
                                    codeValidationResendText.setText(Services.dico().getStringWithReplace("dico.phoneValidation.registration.step2.waitingTime", "${time}", time_text));
                                }
                            }

                            // The repost also happens in the expiry branch; that next run finds
                            // the date null and does not repost, which ends the loop.
                            if (expirationResendHandler != null && expirationResendRunnable != null) {
                                expirationResendHandler.postDelayed(expirationResendRunnable, 500);
                            }
                        }
                    }
                }
            };

            // A delay of 0 shows the first value right away instead of after half a second.
            expirationResendHandler.postDelayed(expirationResendRunnable, 0);
        } else {
            validationCodeProvidersView.setVisibility(View.VISIBLE);
            codeValidationResendText.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null, which is what the countdown's null checks on
        // codeValidationResendText guard against.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the countdown does not run after the fragment is destroyed.
        if (expirationResendRunnable != null && expirationResendHandler != null) {
            expirationResendHandler.removeCallbacks(expirationResendRunnable);
        }
    }

    private void configureForDriver() {
        // Called before the texts are set, so only colors and text styles change here.
        mainContainer.setBackgroundColor(getColor(R.color.driver_common_background));
        codeValidationTextInfo.setTextAppearance(getContext(), R.style.Text_welcome_text_info_driver);
        codeValidationResendText.setTextAppearance(getContext(), R.style.Text_code_resend_driver);
        setDriverUI(pinView);
    }

    private void setDriverUI(PinView codeView) {
        // Pin boxes get white digits and a white tint so they show up on the driver background.
        codeView.setTextColor(getColor(R.color.white));
        codeView.setSupportBackgroundTintList(ColorStateList.valueOf(getColor(R.color.white)));
    }
}
