/*
 * Collects a driver's day and night hourly rates and stores them on the current user in cents,
 * using DriverRegisterPricingOutward.toCents for the conversion. It opens
 * DriverRegisterPricingOutward once the server answers with a body. Views are bound in
 * onCreateView and released in onDestroyView. onViewCreated sets the texts, styling, visibility
 * and required marks from Services.config(), prefills from saved pricing and hooks up the submit
 * button. A click goes through check, then saveAndNext.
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
import com.garmevex.roby.gui.text.DecimalDigitsInputFilter;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class DriverRegisterPricingHourly extends BaseFragment {
    @BindView(R.id.signin_text_info_title) TextView signinTextInfoTitle;
    @BindView(R.id.signin_text_info_subtitle) TextView signinTextInfoSubtitle;
    @BindView(R.id.register_driver_pricing_day_hourly) AppCompatEditText registerDriverPricingDayHourly;
    @BindView(R.id.register_driver_pricing_day_hourly_input)
    TextInputLayout registerDriverPricingDayHourlyInput;
    @BindView(R.id.register_driver_pricing_night_hourly) AppCompatEditText registerDriverPricingNightHourly;
    @BindView(R.id.register_driver_pricing_night_hourly_input)
    TextInputLayout registerDriverPricingNightHourlyInput;
    @BindView(R.id.signin_button) Button signinButton;
    @BindView(R.id.bottom_panel) RelativeLayout bottomPanel;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    /**
     * Returned by ButterKnife.bind in onCreateView and used in onDestroyView to null every bound
     * view field.
     */
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getConnexionActivity().newConnexion = true;
        // The layout id must be set before onCreateView, which gets its view from the base class.
        this.idLayout = R.layout.fragment_taxi_register_pricing_hourly;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // All annotated fields stay null until this binding, so onViewCreated depends on it having
        // run.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the base teardown; repeating it would throw from the binding class.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getConnexionActivity().setDriverToolbar(true, 15);

        // SECTION UI
        signinTextInfoTitle.setText(Services.dico().getString("dico.authentication.driverRegistration.step11.title"));
        signinTextInfoSubtitle.setText(Services.dico().getString("dico.authentication.driverRegistration.step11.subtitle"));

        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));
        setDriverUI(registerDriverPricingDayHourlyInput, registerDriverPricingDayHourly);
        setDriverUI(registerDriverPricingNightHourlyInput, registerDriverPricingNightHourly);

        // The names "pricingDayHourlyRate" and "pricingNightHourlyRate" drive this hiding, the "*"
        // in the hints and the checks in check.
        if (Services.config().isDriverFieldHidden("pricingDayHourlyRate")) {
            registerDriverPricingDayHourlyInput.setVisibility(View.GONE);
        }
        if (Services.config().isDriverFieldHidden("pricingNightHourlyRate")) {
            registerDriverPricingNightHourlyInput.setVisibility(View.GONE);
        }

        // The label's "%@" is replaced by the configured currency symbol, and "*" is appended only
        // for a required field.
        registerDriverPricingDayHourlyInput.setHint(Services.dico().getStringWithReplace("dico.authentication.driverRegistration.step11.pricingDayHourlyRate.label", "%@", Services.config().currency.symbol) + (Services.config().isDriverFieldRequired("pricingDayHourlyRate") ? "*" : ""));
        // setFilters replaces any filters the field already had with this single one.
        registerDriverPricingDayHourly.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});

        registerDriverPricingNightHourlyInput.setHint(Services.dico().getStringWithReplace("dico.authentication.driverRegistration.step11.pricingNightHourlyRate.label", "%@", Services.config().currency.symbol) + (Services.config().isDriverFieldRequired("pricingNightHourlyRate") ? "*" : ""));
        registerDriverPricingNightHourly.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});

        signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step11.submit"));

        // Saved rates are cents, shown as amount/100.0, so 3000 displays as "30.0" and 1575 as
        // "15.75".
        if (getUser() != null) {
            if (getUser().driver != null && getUser().driver.pricing != null && getUser().driver.pricing.pricingDayHourlyRate != null) {
                registerDriverPricingDayHourly.setText(getUser().driver.pricing.pricingDayHourlyRate.amount/100.0 + "");
            }
            if (getUser().driver != null && getUser().driver.pricing != null && getUser().driver.pricing.pricingNightHourlyRate != null) {
                registerDriverPricingNightHourly.setText(getUser().driver.pricing.pricingNightHourlyRate.amount/100.0 + "");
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
     * Clears both errors, then returns false at the first required field whose trimmed text is
     * empty, checking day before night. Only that field gets an error.
     */
    private boolean check() {
        // MISSING FIELDS
        registerDriverPricingDayHourlyInput.setError(null);
        registerDriverPricingNightHourlyInput.setError(null);
        if (Services.config().isDriverFieldRequired("pricingDayHourlyRate") && TextUtils.isEmpty(registerDriverPricingDayHourly.getText().toString().trim())) {
            registerDriverPricingDayHourlyInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step11.pricingDayHourlyRate.errors.missingParameter"));
            return false;
        }
        if (Services.config().isDriverFieldRequired("pricingNightHourlyRate") && TextUtils.isEmpty(registerDriverPricingNightHourly.getText().toString().trim())) {
            registerDriverPricingNightHourlyInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step11.pricingNightHourlyRate.errors.missingParameter"));
            return false;
        }

        return true;
    }

    /**
     * Creates pricing when absent, writes both hourly rates and sends the whole user with
     * userUpdate. Empty text stores 0 cents; any other text goes to toCents unchanged, with no
     * exception handling here.
     */
    private void saveAndNext() {
        Application.hideKeyboard(getActivity());
        if (getUser().driver.pricing == null) {
            getUser().driver.pricing = new User.Pricing();
        }
        getUser().driver.pricing.pricingDayHourlyRate = new RunRequest.Price(registerDriverPricingDayHourly.getText().length() == 0 ? 0 : DriverRegisterPricingOutward.toCents(registerDriverPricingDayHourly.getText().toString()));
        getUser().driver.pricing.pricingNightHourlyRate = new RunRequest.Price(registerDriverPricingNightHourly.getText().length() == 0 ? 0 : DriverRegisterPricingOutward.toCents(registerDriverPricingNightHourly.getText().toString()));

        Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);
                // Only a non-null body updates the session user and moves to
                // DriverRegisterPricingOutward; otherwise the fragment stays on screen.
                if (response.body() != null) {
                    Services.session().setCurrentUser(response.body().get());
                    DriverRegisterPricingHourly.this.navConnection(new DriverRegisterPricingOutward());
                }
            }
        });
    }

    /**
     * Styles a row for the driver screens: R.style.Item for the hint, plus white text, highlight
     * and AppCompat background tint.
     */
    private void setDriverUI(TextInputLayout row, AppCompatEditText editText) {
        row.setHintTextAppearance(R.style.Item);
        editText.setTextColor(getColor$(R.color.white));
        editText.setHighlightColor(getColor$(R.color.white));
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }
}
