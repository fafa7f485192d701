/*
 * Collects a phone number for validation, either during registration or when updating an existing
 * user's phone, and hands off to the code-entry screen. The user must accept the terms checkbox,
 * whose state is persisted, and then picks a delivery channel. submit, checkPhone and
 * sendPhoneValidation validate the number, confirm it in a dialog (except for WeChat) and post the
 * request, and goToNextScreen stores the returned token and resend date before navigating. A skip
 * button, visible only when a code token and a phone are already stored, builds a request locally
 * and goes straight to goToNextScreen with no network call. isForUpdate picks the title text and
 * the navigation path, and driver users get a different colour scheme.
 */
package com.garmevex.roby.fragments.connexion.flow;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.UserPhoneActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.ValidationCodeProvidersView;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;
import com.garmevex.roby.service.api.model.action.PhoneValidationRequestAction;
import com.garmevex.roby.tools.phoneField.Country;
import com.garmevex.roby.tools.phoneField.PhoneInputLayout;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.Date;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class ClientMobileFragment extends BaseFragment {
    Unbinder unbinder;
    /**
     * Selects the update flow (update title, navigation through UserPhoneActivity, phone not
     * stored locally) over the registration flow; newInstance sets it before attachment and
     * onCreate restores it from saved state.
     */
    private boolean isForUpdate = false;
    @BindView(R.id.main_container)
    RelativeLayout container;
    @BindView(R.id.signin_text_info)
    TextView signinTextInfo;
    @BindView(R.id.signin_phone_input)
    PhoneInputLayout signinPhoneInput;
    @BindView(R.id.validation_code_providers_view)
    ValidationCodeProvidersView validationCodeProvidersView;
    @BindView(R.id.terms)
    TextView terms;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.code_validation_already_button)
    Button codeValidationAlreadyButton;
    @BindView(R.id.resend_layout)
    LinearLayout resendLayout;
    /**
     * Country chosen in the phone field at the moment of leaving for the code screen; when this
     * fragment's view is rebuilt, onViewCreated prefers it over the configured default country. It
     * stays null until goToNextScreen runs.
     */
    private Country mSelectedCountry;

    /**
     * The flag is kept in a field, not in the arguments bundle, and is carried across recreation
     * through the saved instance state.
     */
    public static ClientMobileFragment newInstance(boolean isForUpdate) {
        ClientMobileFragment clientMobileFragment = new ClientMobileFragment();
        clientMobileFragment.setIsForUpdate(isForUpdate);
        return clientMobileFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState; the current value is the
            // fallback when the key is absent.
            isForUpdate = savedInstanceState.getBoolean("isForUpdate", isForUpdate);
        }
        // idLayout is the layout id that onCreateView inflates.
        idLayout = R.layout.fragment_client_mobile;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is replaced by the inflation on the next line.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(idLayout, container, false);
        // The unbinder is kept so onDestroyView can clear the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulls every bound view field. A second unbind on the same binding throws
        // IllegalStateException, and each onCreateView creates a fresh binding.
        unbinder.unbind();
    }

    private void setIsForUpdate(boolean forUpdate) {
        isForUpdate = forUpdate;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isForUpdate", isForUpdate);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The policy text is HTML; LinkMovementMethod makes its links clickable inside the
        // TextView.
        terms.setText(Html.fromHtml(getString(R.string.policy_terms)));
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        terms.setLinkTextColor(getColor$(R.color.black_taxi));
        checkbox.setButtonTintList(ColorStateList.valueOf( getColor$(R.color.black_taxi)));
        // Restores the terms acceptance saved by the checkbox listener below; it is set before
        // that listener is attached, so this does not re-save the value.
        checkbox.setChecked(Services.session().getCGUFromPrefs());


        // The skip button needs both a stored code token and a stored phone, because
        // goToNextScreen navigates with whatever token the installation manager holds.
        if (Services.installationManager().getCodeToken() == null ||Services.installationManager().getPhone() == null) {
            codeValidationAlreadyButton.setVisibility(View.GONE);
        }

        if (Services.installationManager().getPhone() != null) {
            // Prefills the number saved by an earlier registration pass through goToNextScreen.
            signinPhoneInput.getEditText().setText(Services.installationManager().getPhone());
        }

        configureUI();

        // Inside ConnexionActivity the client toolbar is always set first and is switched to the
        // driver one when the session user type is driver. Elsewhere the host is cast to
        // UserPhoneActivity, and the current user's driver flag decides the styling.
        if (getActivity() instanceof ConnexionActivity) {

            getConnexionActivity().setClientToolbar(true, 1);
            if (Services.session().getUserType().equals(Config.AuthMode.AuthModeDriver)) {
                configureForDriver();
                getConnexionActivity().setDriverToolbar(true, 2);
            }
        } else {
            if (Services.session().getCurrentUser() != null && Services.session().getCurrentUser().isDriver) {

                configureForDriver();
                ((UserPhoneActivity) getActivity()).setDriverToolbar();
                ((UserPhoneActivity) getActivity()).showCloseBackIcon(getColor$(R.color.white), null);
            }
        }
        if (Services.config().countryCode != null) {
            // Country precedence is the country remembered from an earlier trip to the code
            // screen, then the configured country code; with no configured code the field keeps
            // its own default.
            signinPhoneInput.setDefaultCountry(mSelectedCountry == null ? Services.config().countryCode : mSelectedCountry.getCode());
        }
        codeValidationAlreadyButton.setText(Services.dico().getString("dico.phoneValidation.registration.step1.skipCta"));
        codeValidationAlreadyButton.setPaintFlags(codeValidationAlreadyButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signinPhoneInput.getTextInputLayout().setHint(Services.dico().getString("dico.phoneValidation.registration.step1.phoneNumber.label"));
        signinPhoneInput.getTextInputLayout().getEditText().setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Stays null when the config has no registration section, and configure receives the null
        // as is.
        ValidationCodeProvidersView.ValidationCodeProvider[] channels = null;

        if (Services.config().registration != null)
            channels = Services.config().registration.availableChannels;

        // Each provider tap goes to submit with the chosen channel.
        validationCodeProvidersView.configure("step1", channels, new ValidationCodeProvidersView.ValidationCodeProviderListener() {
            @Override
            public void onProviderClicked(ValidationCodeProvidersView.ValidationCodeProvider provider) {
                submit(provider);
            }
        });

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists each toggle so the acceptance survives leaving the screen; it is read
                // back the next time the view is created.
                Services.session().saveCGUToPrefs(isChecked);
            }
        });

        codeValidationAlreadyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a click that arrives after the fragment is detached, since the
                // keyboard, the dialog and navigation all need the activity.
                if (getActivity() != null) {
                    Application.hideKeyboard(getActivity());

                    if (!checkbox.isChecked()) {
                        AlertDialogUtils.showErrorAlertDialog(getActivity(),
                                Services.dico().getString("dico.phoneValidation.registration.step1.terms.errors.missingParameter"), null);
                        return;
                    }
                    // Unlike checkPhone, this sets no mode and takes nothing from a server
                    // response. goToNextScreen then passes on the code token already stored in the
                    // installation manager.
                    PhoneValidationRequestAction action = new PhoneValidationRequestAction();
                    action.phone = signinPhoneInput.getPhoneNumber();
                    action.installation = Services.installationManager().getInstallationId();

                    goToNextScreen(action);
                }
            }
        });
    }

    /**
     * Entry point for a provider tap. The terms must be accepted before the phone is checked;
     * otherwise an error dialog is shown and nothing is sent.
     */
    private void submit(ValidationCodeProvidersView.ValidationCodeProvider validationCodeProvider) {
        Application.hideKeyboard(getActivity());

        if (!checkbox.isChecked()) {
            AlertDialogUtils.showErrorAlertDialog(getActivity(), Services.dico().getString("dico.phoneValidation.registration.step1.terms.errors.missingParameter"), null);
            return;
        }
        final PhoneValidationRequestAction action = new PhoneValidationRequestAction();
        checkPhone(action, validationCodeProvider);
    }

    /**
     * An invalid number only gets an inline error on the phone field. A valid one fills the action
     * with the phone, the installation id and the provider's toString as mode, and is then sent
     * either directly or after a yes/no confirmation dialog.
     */
    private void checkPhone(final PhoneValidationRequestAction action, ValidationCodeProvidersView.ValidationCodeProvider validationCodeProvider) {
        if (signinPhoneInput.isValid()) {
            // Clears an error left by an earlier invalid attempt.
            signinPhoneInput.setError(null);

            action.phone = signinPhoneInput.getPhoneNumber();
            action.installation = Services.installationManager().getInstallationId();
            action.mode = validationCodeProvider.toString();
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            // A custom TextView title gives the dialog a centred, bold, black 22sp heading.
            TextView title = new TextView(getActivity());
            title.setPadding(20, 20, 20, 20);
            title.setTypeface(null, Typeface.BOLD);
            title.setTextSize(22f);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            title.setText(Services.dico().getString("dico.phoneValidation.registration.step1.popin.title"));
            String message;
            // Maps the channel to the dico key of the confirmation subtitle. Null marks a channel
            // that skips the dialog, and any channel not listed gets the generic subtitle.
            switch (validationCodeProvider) {
                case ValidationCodeProviderSMS:
                    message = "dico.phoneValidation.registration.step1.popin.subtitleSms";
                    break;
                case ValidationCodeProviderWhatsApp:
                    message = "dico.phoneValidation.registration.step1.popin.subtitleWhatsApp";
                    break;
                case ValidationCodeProviderPhone:
                    message = "dico.phoneValidation.registration.step1.popin.subtitleVoice";
                    break;
                case ValidationCodeProviderWeChat:
                    message = null;
                    break;
                default:
                    message = "dico.phoneValidation.registration.step1.popin.subtitle";
            }
            // No confirmation popup for WeChat: request is sent directly
            if (message == null)
                sendPhoneValidation(action);
            else {
                // The subtitle's "%@" placeholder is filled with the number being validated. Only
                // "yes" sends the request; the null listener on "no" just closes the dialog.
                AlertDialog confirmDialog = alert.setCustomTitle(title).setMessage(Services.dico().getStringWithReplace(message, "%@", action.phone))
                        .setPositiveButton(Services.dico().getString("dico.common.navigation.yes"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        sendPhoneValidation(action);
                                    }
                                }).setNegativeButton(Services.dico().getString("dico.common.navigation.no"), null).create();

                confirmDialog.show();
            }


        } else {
            // Nothing is sent, and the error stays until a later valid attempt clears it.
            signinPhoneInput.setError(Services.dico().getString("dico.phoneValidation.registration.step1.phoneNumber.errors.invalidValue"));
        }

    }

    /**
     * Shared end point of both paths: it receives either a server result from sendPhoneValidation
     * or a locally built action from the skip button. The country is remembered first so that a
     * return to this screen restores it.
     */
    private void goToNextScreen(PhoneValidationRequestAction action) {
        mSelectedCountry = signinPhoneInput.getCountry();

        // Only a non-null token overwrites the stored one, so the skip path reuses the token from
        // the last request.
        if (action.codeToken != null) {
            Services.installationManager().setCodeToken(action.codeToken);
        }

        // 0 means no resend time was given. Any other value is read by Date as epoch milliseconds;
        // for example, 60000 is one minute after the epoch.
        if (action.nextRequestAvailableAt != 0) {
            Services.installationManager().setExpirationResendDate(new Date(action.nextRequestAvailableAt));
        }

        ClientMobileCodeValidationFragment fragment = new ClientMobileCodeValidationFragment();

        if (getActivity() instanceof ConnexionActivity) {
            // The activity keeps the whole action for later steps of the connection flow.
            getConnexionActivity().actionPhone = action;

        }

        // The token is read from the installation manager, so it is the one just stored or, when
        // the action carried none, the one stored earlier.
        fragment.setArgs("codeToken", Services.installationManager().getCodeToken());

        // The flags are added only when setArgs left an arguments bundle; without one the code
        // screen receives neither isForUpdate nor the phone.
        if (fragment.getArguments() != null) {
            fragment.getArguments().putBoolean("isForUpdate", isForUpdate);
            fragment.getArguments().putString("phone", action.phone);
        }

        // The update flow hands navigation to UserPhoneActivity and leaves the stored phone
        // unchanged. The registration flow stores the phone first, and with a stored token that
        // makes the skip button visible next time.
        if (isForUpdate)
            ((UserPhoneActivity) getActivity()).navigateToCode(fragment);
        else {
            Services.installationManager().setPhone(action.phone);
            navConnection(fragment);
        }
    }

    private void sendPhoneValidation(final PhoneValidationRequestAction action) {
        // The call is asynchronous, and the callback's superclass handles each response first.
        // Failure responses get no further handling here.
        Services.api().phoneValidationRequestAction(action).enqueue(new MyCallback<Document<PhoneValidationRequestAction>>(getActivity()) {
            @Override
            public void onResponse(Call call, Response response) {
                super.onResponse(call, response);

                // On success the chosen channel is saved as the preferred mode, and the returned
                // action is read from the JSON:API document.
                if (response.isSuccessful() && response.body() != null) {
                    Services.installationManager().setPreferredCommunicationMode(action.mode);
                    PhoneValidationRequestAction actionResult = ((Document<PhoneValidationRequestAction>) response.body()).get();
                    // The result's phone is replaced with the number that was sent, which
                    // goToNextScreen then stores and passes on.
                    actionResult.phone = action.phone;
                    // The response can arrive after the view or activity is gone. Navigation is
                    // skipped in that case, although the preferred mode has already been saved.
                    if (getView() != null && getActivity() != null) {
                        goToNextScreen(actionResult);
                    }
                }
            }
        });
    }

    /**
     * Restyles the client layout for drivers: driver background, white text, hint style, spinner
     * arrow, links and checkbox tint.
     */
    private void configureForDriver() {
        container.setBackgroundColor(getColor$(R.color.driver_common_background));
        signinTextInfo.setTextAppearance(getContext(), R.style.Text_welcome_text_info_driver);
        codeValidationAlreadyButton.setTextColor(getColor$(R.color.white));
        signinPhoneInput.getTextInputLayout().setHintTextAppearance(R.style.Item);
        signinPhoneInput.setTextColor(getColor$(R.color.white));
        signinPhoneInput.getSpinner().getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        terms.setTextColor(getColor$(R.color.white));
        terms.setLinkTextColor(getColor$(R.color.white));
        checkbox.setButtonTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }

    /**
     * The title is the only thing that differs here between update and registration.
     */
    private void configureUI() {
        if (isForUpdate) {
            signinTextInfo.setText(Services.dico().getString("dico.phoneValidation.update.step1.title"));
        } else {
            signinTextInfo.setText(Services.dico().getString("dico.phoneValidation.registration.step1.title"));
        }
    }
}
