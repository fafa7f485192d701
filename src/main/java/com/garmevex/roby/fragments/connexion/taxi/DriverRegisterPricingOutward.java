/*
 * Collects a driver's day and night km rates on one registration screen, stores them in cents on
 * the user object and saves that user to the server. onViewCreated styles the two fields, hides
 * them or marks them required from the driver field config, prefills them from the user's current
 * pricing and wires the button. A tap runs check and, only if it passes, saveAndNext, which writes
 * both rates, sends an update request and opens the next pricing step once a body comes back.
 * toCents is shared with the region step in this package.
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

public class DriverRegisterPricingOutward extends BaseFragment {

    @BindView(R.id.signin_text_info_title)
    TextView signinTextInfoTitle;

    @BindView(R.id.signin_text_info_subtitle)
    TextView signinTextInfoSubtitle;

    @BindView(R.id.register_driver_pricing_day_km)
    AppCompatEditText registerDriverPricingDayKm;

    @BindView(R.id.register_driver_pricing_day_km_input)
    TextInputLayout registerDriverPricingDayKmInput;

    @BindView(R.id.register_driver_pricing_night_km)
    AppCompatEditText registerDriverPricingNightKm;

    @BindView(R.id.register_driver_pricing_night_km_input)
    TextInputLayout registerDriverPricingNightKmInput;

    @BindView(R.id.signin_button)
    Button signinButton;

    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;

    @BindView(R.id.main_container)
    RelativeLayout mainContainer;

    /**
     * Set in onCreateView and used in onDestroyView; unbinding nulls every bound view field, so
     * none of them may be touched after the view is destroyed.
     */
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getConnexionActivity().newConnexion = true;
        // The layout id is assigned during onCreate, which the fragment lifecycle always runs
        // before onCreateView asks the base class for the view.
        this.idLayout = R.layout.fragment_taxi_register_pricing_outward;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Binding has to follow inflation because each annotated field is looked up by id inside
        // v; the returned Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references once the base teardown has run; a second unbind on the same
        // binding throws instead of doing nothing.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getConnexionActivity().setDriverToolbar(true, 16);

        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));

        setDriverUI(registerDriverPricingDayKmInput, registerDriverPricingDayKm);
        setDriverUI(registerDriverPricingNightKmInput, registerDriverPricingNightKm);

        // A hidden field is only taken out of the layout; saveAndNext still reads it, so an empty
        // hidden field is saved as 0 cents.
        if(Services.config().isDriverFieldHidden("pricingDayKmRate")){
            registerDriverPricingDayKmInput.setVisibility(View.GONE);
        }
        if(Services.config().isDriverFieldHidden("pricingNightKmRate")){
            registerDriverPricingNightKmInput.setVisibility(View.GONE);
        }

        // The label's %@ placeholder is replaced by the configured currency symbol, and a trailing
        // asterisk shows that the field is required.
        registerDriverPricingDayKmInput.setHint(Services.dico().getStringWithReplace("dico.authentication.driverRegistration.step12.pricingDayKmRate.label", "%@", Services.config().currency.symbol)+(Services.config().isDriverFieldRequired("pricingDayKmRate") ? "*" : ""));
        // The filter is built with 2, the same number of decimal places that toCents turns into
        // cents.
        registerDriverPricingDayKm.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});
        registerDriverPricingNightKmInput.setHint(Services.dico().getStringWithReplace("dico.authentication.driverRegistration.step12.pricingNightKmRate.label", "%@", Services.config().currency.symbol)+(Services.config().isDriverFieldRequired("pricingNightKmRate") ? "*" : ""));
        registerDriverPricingNightKm.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});
        signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step12.submit"));

        if(getUser() != null) {
            if(getUser().driver != null && getUser().driver.pricing != null && getUser().driver.pricing.pricingDayKmRate != null) {
                // Stored amounts are cents shown as a decimal: 1250 displays as "12.5" and 1200 as
                // "12.0", and toCents turns both back into the same cents.
                registerDriverPricingDayKm.setText(getUser().driver.pricing.pricingDayKmRate.amount / 100.0 + "");
            }
            if(getUser().driver != null && getUser().driver.pricing != null && getUser().driver.pricing.pricingNightKmRate != null) {
                registerDriverPricingNightKm.setText(getUser().driver.pricing.pricingNightKmRate.amount / 100.0 + "");
            }
        }


        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written to the user or sent unless every required field passes check.
                if(check()){
                    saveAndNext();
                }
            }
        });
    }

    private boolean check(){
        // Errors from an earlier tap are cleared first, so a field that has been filled since then
        // stops showing one.
        registerDriverPricingDayKmInput.setError(null);
        registerDriverPricingNightKmInput.setError(null);

        // Only required fields are tested, and only for blank text after trimming, so the number
        // format is not checked here. Day is tested before night and the first failure returns, so
        // at most one error shows per tap.
        if(Services.config().isDriverFieldRequired("pricingDayKmRate") && TextUtils.isEmpty(registerDriverPricingDayKm.getText().toString().trim())){
            registerDriverPricingDayKmInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step12.pricingDayKmRate.errors.missingParameter"));
            return false;
        }

        if(Services.config().isDriverFieldRequired("pricingNightKmRate") && TextUtils.isEmpty(registerDriverPricingNightKm.getText().toString().trim())){
            registerDriverPricingNightKmInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step12.pricingNightKmRate.errors.missingParameter"));
            return false;
        }

        return true;
    }

    private void saveAndNext(){
        Application.hideKeyboard(getActivity());

        // The pricing object is created on first use so the rates have somewhere to go; an
        // existing one keeps any other values already set on it.
        if(getUser().driver.pricing == null) getUser().driver.pricing = new User.Pricing();

        // amounts are stored in cents
        getUser().driver.pricing.pricingDayKmRate = new RunRequest.Price(registerDriverPricingDayKm.getText().length() == 0 ? 0 : toCents(registerDriverPricingDayKm.getText().toString()));
        // An empty field becomes 0 without parsing; otherwise "12,5" is read as 12.5 and stored as
        // 1250.
        getUser().driver.pricing.pricingNightKmRate = new RunRequest.Price(registerDriverPricingNightKm.getText().length() == 0 ? 0 : toCents(registerDriverPricingNightKm.getText().toString()));

        // The whole user object is sent, not just its pricing, and the screen stays where it is
        // until the callback runs.
        Services.api().userUpdate(getUser().getId(), getUser())
                .enqueue(new MyCallback<Document<User>>(getActivity()){
                    @Override
                    public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                        // The base callback runs first. The session user is replaced and the next
                        // step opened only when a body came back; with no body the driver stays
                        // here, and the typed rates are already set on the object getUser
                        // returned.
                        super.onResponse(call, response);
                        if(response.body() != null){
                            Services.session().setCurrentUser(response.body().get());
                            navConnection(new DriverRegisterPricingBoth());
                        }
                    }
                });
    }

    /**
     * A typed rate in cents, also for the other pricing steps. A decimal comma reads as a point,
     * and text without digits, such as a lone separator, counts as 0.
     */
    static int toCents(String text){
        try {
            // Rounding instead of truncating keeps binary fractions from losing a cent: "0.29"
            // times 100 gives 28.999999999999996, which rounds to 29, where a plain cast would
            // give 28.
            return (int) Math.round(Double.parseDouble(text.replace(',', '.')) * 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Applies the same driver styling to each field: the hint appearance, plus white text,
     * highlight and background tint.
     */
    private void setDriverUI(TextInputLayout inputLayout, AppCompatEditText editText){
        inputLayout.setHintTextAppearance(R.style.Item);
        editText.setTextColor(getColor$(R.color.white));
        editText.setHighlightColor(getColor$(R.color.white));
        editText.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }
}
