/*
 * Collects a driver's day and night roundtrip per-km rates on one registration screen and stores
 * them on the current user as cent amounts. It moves on once the server accepts them. onCreate
 * picks the layout and onCreateView binds the views with ButterKnife. onViewCreated styles the
 * fields, applies the hidden and required settings from Services.config(), fills the fields from
 * any saved pricing and wires the submit button. A click runs check and, only if it passes,
 * saveAndNext, which parses both fields, sends the whole user through userUpdate and navigates
 * once the response carries a body.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.connexion.flow.RegisterSummaryFragment;
import com.garmevex.roby.fragments.connexion.flow.WaitingEmailValidationFragment;
import com.garmevex.roby.gui.text.DecimalDigitsInputFilter;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class DriverRegisterPricingBoth extends BaseFragment {
    @BindView(R.id.signin_text_info_title) TextView signinTextInfoTitle;
    @BindView(R.id.signin_text_info_subtitle) TextView signinTextInfoSubtitle;
    @BindView(R.id.register_driver_pricing_roundtrip_day)
    AppCompatEditText registerDriverPricingRoundtripDay;
    @BindView(R.id.register_driver_pricing_roundtrip_day_input)
    TextInputLayout registerDriverPricingRoundtripDayInput;
    @BindView(R.id.register_driver_pricing_roundtrip_night)
    AppCompatEditText registerDriverPricingRoundtripNight;
    @BindView(R.id.register_driver_pricing_roundtrip_night_input)
    TextInputLayout registerDriverPricingRoundtripNightInput;
    @BindView(R.id.signin_button) Button signinButton;
    @BindView(R.id.bottom_panel) RelativeLayout bottomPanel;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    /**
     * Handle returned by ButterKnife.bind; its unbind in onDestroyView sets every bound view field
     * back to null.
     */
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Raises the connexion activity's newConnexion flag each time this fragment is created.
        getConnexionActivity().newConnexion = true;
        // Set in onCreate so it is already in place when onCreateView asks the base class for the
        // view.
        this.idLayout = R.layout.fragment_taxi_register_pricing_both;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding looks the annotated fields up inside the view returned by the base class, and
        // until it runs every one of them is null.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second unbind would throw, because the binding refuses to clear twice.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getConnexionActivity().setDriverToolbar(true, 17);

        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));
        setDriverUI(registerDriverPricingRoundtripDayInput, registerDriverPricingRoundtripDay);
        setDriverUI(registerDriverPricingRoundtripNightInput, registerDriverPricingRoundtripNight);

        // SECTION UI
        signinTextInfoTitle.setText(Services.dico().getString("dico.authentication.driverRegistration.step13.title"));
        signinTextInfoSubtitle.setText(Services.dico().getString("dico.authentication.driverRegistration.step13.subtitle"));

        // Hiding uses GONE, so the row also takes no layout space, but saveAndNext still reads and
        // saves its text.
        if (Services.config().isDriverFieldHidden("pricingRoundtripDayKmRate")) {
            registerDriverPricingRoundtripDayInput.setVisibility(View.GONE);
        }
        if (Services.config().isDriverFieldHidden("pricingRoundtripNightKmRate")) {
            registerDriverPricingRoundtripNightInput.setVisibility(View.GONE);
        }

        // The hint is the localized label with "%@" replaced by the configured currency symbol,
        // plus "*" when the field is required, so a required field's hint ends with "*".
        registerDriverPricingRoundtripDayInput.setHint(Services.dico().getStringWithReplace("dico.authentication.driverRegistration.step13.pricingRoundtripDayKmRate.label", "%@", Services.config().currency.symbol) + (Services.config().isDriverFieldRequired("pricingRoundtripDayKmRate") ? "*" : ""));
        // setFilters replaces the field's whole filter array, so this is the only input filter the
        // field keeps.
        registerDriverPricingRoundtripDay.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});

        registerDriverPricingRoundtripNightInput.setHint(Services.dico().getStringWithReplace("dico.authentication.driverRegistration.step13.pricingRoundtripNightKmRate.label", "%@", Services.config().currency.symbol) + (Services.config().isDriverFieldRequired("pricingRoundtripNightKmRate") ? "*" : ""));
        registerDriverPricingRoundtripNight.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});

        signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step13.submit"));

        // Rates are stored as integer cents and shown by dividing by 100.0, so 1250 appears as
        // "12.5" and 1200 as "12.0", because the double is turned into text as it stands.
        if (getUser() != null) {
            if (getUser().driver != null && getUser().driver.pricing != null && getUser().driver.pricing.pricingRoundtripDayKmRate != null) {
                registerDriverPricingRoundtripDay.setText(getUser().driver.pricing.pricingRoundtripDayKmRate.amount/100.0 + "");
            }
            if (getUser().driver != null && getUser().driver.pricing != null && getUser().driver.pricing.pricingRoundtripNightKmRate != null) {
                registerDriverPricingRoundtripNight.setText(getUser().driver.pricing.pricingRoundtripNightKmRate.amount/100.0 + "");
            }
        }

        // SECTION WIDGET
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (check()) {
                    saveAndNext();
                }
            }
        });
    }

    /**
     * Returns true when every required rate has non-blank text; whitespace alone counts as empty
     * because of the trim. Old errors are cleared first, and it stops at the first missing field,
     * day before night, so at most one error shows at a time.
     */
    private boolean check() {
        // MISSING FIELDS
        registerDriverPricingRoundtripDayInput.setError(null);
        registerDriverPricingRoundtripNightInput.setError(null);
        if (Services.config().isDriverFieldRequired("pricingRoundtripDayKmRate") && TextUtils.isEmpty(registerDriverPricingRoundtripDay.getText().toString().trim())) {
            registerDriverPricingRoundtripDayInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step13.pricingRoundtripDayKmRate.errors.missingParameter"));
            return false;
        }
        if (Services.config().isDriverFieldRequired("pricingRoundtripNightKmRate") && TextUtils.isEmpty(registerDriverPricingRoundtripNight.getText().toString().trim())) {
            registerDriverPricingRoundtripNightInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step13.pricingRoundtripNightKmRate.errors.missingParameter"));
            return false;
        }

        return true;
    }

    /**
     * Writes both rates into the user's pricing and sends the user to the server; navigation
     * happens only in the response callback.
     */
    private void saveAndNext() {
        Application.hideKeyboard(getActivity());
        if (getUser().driver.pricing == null) {
            getUser().driver.pricing = new User.Pricing();
        }
        // Empty text gives 0 cents. Otherwise a comma becomes a dot, the value is scaled by 100
        // and rounded, so "12,5" becomes 12.5, then 1250.0, then 1250. Unparsable text makes the
        // method return without sending the request.
        try {
            getUser().driver.pricing.pricingRoundtripDayKmRate = new RunRequest.Price(registerDriverPricingRoundtripDay.getText().length() == 0 ? 0 : (int) Math.round(Double.parseDouble(registerDriverPricingRoundtripDay.getText().toString().replace(',', '.')) * 100.0));
            getUser().driver.pricing.pricingRoundtripNightKmRate = new RunRequest.Price((int)(registerDriverPricingRoundtripNight.getText().length() == 0 ? 0 : Math.round(Double.parseDouble(registerDriverPricingRoundtripNight.getText().toString().replace(',', '.')) * 100)));
        } catch (NumberFormatException e) {
            return;
        }

        Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                // The base callback runs first; the rest acts only on a non-null body, otherwise
                // the screen stays as it is.
                super.onResponse(call, response);
                if (response.body() != null) {
                    Services.session().setCurrentUser(response.body().get());
                    // Users with a social registration go to the summary through navMain, and the
                    // others go to email validation through navConnection.
                    if (DriverRegisterPricingBoth.this.getUser().hasSocialRegistration) {
                        DriverRegisterPricingBoth.this.navMain(new RegisterSummaryFragment());
                    } else {
                        DriverRegisterPricingBoth.this.navConnection(new WaitingEmailValidationFragment());
                    }
                }
            }
        });
    }

    /**
     * Gives one field the driver look: hint style R.style.Item, white text and highlight, and a
     * white background tint through the AppCompat support tint list.
     */
    private void setDriverUI(TextInputLayout row, AppCompatEditText editText) {
        row.setHintTextAppearance(R.style.Item);
        editText.setTextColor(getColor$(R.color.white));
        editText.setHighlightColor(getColor$(R.color.white));
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }
}
