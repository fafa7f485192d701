/*
 * Collects the driver's billing city, zip code and country, then saves them to the server and
 * opens the licence step in taxi licence mode. Configuration can hide any of the three fields and
 * decides which of them are required. The country field is filled by a picker dialog that opens
 * when the field gains focus and writes the country's display name. Prefill takes each value from
 * the user's billing address and falls back to the installation region when the user's value is
 * missing. On submit, check() validates, saveAndNext() writes the three values into the user and
 * sends the update, and a non-null response body replaces the session user before navigation.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.content.res.ColorStateList;
import android.os.Bundle;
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
import com.heetch.countrypicker.Country;
import com.heetch.countrypicker.CountryPickerCallbacks;
import com.heetch.countrypicker.CountryPickerDialog;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.Locale;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class DriverRegisterCityFragment extends BaseFragment {

    /**
     * Set in onCreateView and unbound in onDestroyView; it is only valid between those calls.
     */
    Unbinder unbinder;

    @BindView(R.id.signin_text_info)
    TextView signinTextInfo;
    @BindView(R.id.register_driver_city)
    AppCompatEditText registerDriverCity;
    @BindView(R.id.register_driver_city_input)
    TextInputLayout registerDriverCityInput;
    @BindView(R.id.register_driver_city_zipcode)
    AppCompatEditText registerDriverCityZipcode;
    @BindView(R.id.register_driver_city_zipcode_input)
    TextInputLayout registerDriverCityZipcodeInput;
    @BindView(R.id.register_driver_city_country)
    AppCompatEditText registerDriverCityCountry;
    @BindView(R.id.register_driver_city_country_input)
    TextInputLayout registerDriverCityCountryInput;

    /**
     * A new dialog is built on each focus gain; the field lets the picker callbacks dismiss the
     * dialog that invoked them.
     */
    private CountryPickerDialog countryPicker;

    @BindView(R.id.signin_button)
    Button signinButton;

    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;

    @BindView(R.id.main_container)
    RelativeLayout mainContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the host activity's newConnexion flag on every creation of this step, as the
        // address step does.
        getConnexionActivity().newConnexion = true;
        idLayout = R.layout.fragment_taxi_register_city;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getConnexionActivity().setDriverToolbar(true,9);

        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));

        // Gives the three edit texts the same white styling used on the driver background.
        setDriverUI(registerDriverCityInput,registerDriverCity);
        setDriverUI(registerDriverCityZipcodeInput,registerDriverCityZipcode);
        setDriverUI(registerDriverCityCountryInput,registerDriverCityCountry);

        // Hiding only changes visibility: check() and saveAndNext() still read all three fields
        // whatever their visibility.
        if(Services.config().isDriverFieldHidden("city"))
            registerDriverCityInput.setVisibility(View.GONE);
        if(Services.config().isDriverFieldHidden("zipCode"))
            registerDriverCityZipcodeInput.setVisibility(View.GONE);
        if(Services.config().isDriverFieldHidden("country"))
            registerDriverCityCountryInput.setVisibility(View.GONE);

        signinTextInfo.setText(Services.dico().getString("dico.authentication.driverRegistration.step4.title"));

        // Opens on focus gain rather than on click. Both callbacks clear focus afterwards, so a
        // later tap gains focus again and reopens the picker.
        registerDriverCityCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    countryPicker = new CountryPickerDialog(getActivity(), new CountryPickerCallbacks() {
                        @Override
                        public void onCountrySelected(Country country, int flagResId) {
                            // Locale.getDisplayCountry() names the country in the default display
                            // locale, e.g. ISO code "DE" on a French-language device gives
                            // "Allemagne". The readable name is what is stored and sent to the
                            // server, not the ISO code.
                            registerDriverCityCountry.setText(new Locale(Locale.getDefault().getLanguage(), country.getIsoCode()).getDisplayCountry());
                            countryPicker.dismiss();
                            registerDriverCityCountry.clearFocus();
                            Application.hideKeyboard(getActivity());
                        }
                        @Override
                        public void onCancel() {
                            countryPicker.dismiss();
                            registerDriverCityCountry.clearFocus();
                            Application.hideKeyboard(getActivity());
                        }
                    },Services.config().countryCode,false);
                    // With cancelable off, back presses and outside touches do not close the
                    // dialog, so only the two callbacks dismiss it and clear focus.
                    countryPicker.setCancelable(false);
                    countryPicker.show();
                }
            }
        });

        // Hint is the label plus "*" when the field is required; the country line inverts the test
        // but produces the same output.
        registerDriverCityInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step4.city.label")+(Services.config().isDriverFieldRequired("city")? "*" : ""));
        registerDriverCityZipcodeInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step4.zipCode.label")+(Services.config().isDriverFieldRequired("zipCode")? "*" : ""));
        registerDriverCityCountryInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step4.country.label")+(!Services.config().isDriverFieldRequired("country")? "" : "*"));

        signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step4.submit"));

        // Prefill runs only when a billing address exists; otherwise all three fields start empty
        // and no region fallback is applied.
        if(getUser() != null && getUser().driver != null && getUser().driver.billingAddress != null) {

            // City and zip code fall back to the region only when the user's value is null, so an
            // empty string stays empty.
            if(getUser().driver.billingAddress.city != null) {
                registerDriverCity.setText(getUser().driver.billingAddress.city);
            } else{
                if(Services.installationManager().getRegion() != null )
                    registerDriverCity.setText(Services.installationManager().getRegion().city);
            }

            if(getUser().driver.billingAddress.zipCode != null) {
                registerDriverCityZipcode.setText(getUser().driver.billingAddress.zipCode);
            } else{
                if(Services.installationManager().getRegion() != null )
                    registerDriverCityZipcode.setText(Services.installationManager().getRegion().zipcode);
            }


            // Country also falls back on an empty string, e.g. country "" with a region
            // countryName of "France" shows "France".
            if(getUser().driver.billingAddress.country != null && getUser().driver.billingAddress.country.length()>0) {
                registerDriverCityCountry.setText(getUser().driver.billingAddress.country);
            } else{
                if(Services.installationManager().getRegion() != null )
                    registerDriverCityCountry.setText(Services.installationManager().getRegion().countryName);
            }

        }

        signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step4.submit"));

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Nothing is saved when validation fails; the error is already displayed on
                    // the offending field.
                    if(!check())
                        return;

                    saveAndNext();
            }
        });

    }

    /**
     * Resets all three errors, then checks city, zip code and country in that order and stops at
     * the first required field that is empty after trim(), so only one error shows at a time.
     */
    private boolean check(){
        registerDriverCityInput.setError(null);
        registerDriverCityZipcodeInput.setError(null);
        registerDriverCityCountryInput.setError(null);

        if(Services.config().isDriverFieldRequired("city") && TextUtils.isEmpty(registerDriverCity.getText().toString().trim())) {
            registerDriverCityInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step4.city.errors.missingParameter"));
            return false;
        }

        if(Services.config().isDriverFieldRequired("zipCode") && TextUtils.isEmpty(registerDriverCityZipcode.getText().toString().trim())) {
            registerDriverCityZipcodeInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step4.zipCode.errors.missingParameter"));
            return false;
        }

        if(Services.config().isDriverFieldRequired("country") && TextUtils.isEmpty(registerDriverCityCountry.getText().toString().trim())) {
            registerDriverCityCountryInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step4.country.errors.missingParameter"));
            return false;
        }

        return true;
    }

    /**
     * Writes untrimmed text, and the country is written as the localized display name chosen in
     * the picker or filled in by prefill.
     */
    private void saveAndNext(){
        Application.hideKeyboard(getActivity());

        // Creates the address on first use when the earlier step never produced one.
        if(getUser().driver.billingAddress == null) {
            getUser().driver.billingAddress = new User.DriverBillingAddress();
        }

        getUser().driver.billingAddress.city = registerDriverCity.getText().toString();
        getUser().driver.billingAddress.zipCode = registerDriverCityZipcode.getText().toString();
        getUser().driver.billingAddress.country = registerDriverCityCountry.getText().toString();

        // Sends the whole user, including the lines saved by the address step, under the user's
        // id.
        Services.api().userUpdate(getUser().getId(),getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);
                if(response.body() != null){
                    // Navigation happens only after the session holds the server's copy of the
                    // user; a response without a body keeps the user on this step.
                    Services.session().setCurrentUser(response.body().get());
                    // The licence step receives the taxi licence mode through its arguments bundle.
                    DriverRegisterLicenceFragment licenseFragment = new DriverRegisterLicenceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt(DriverRegisterLicenceFragment.MODE, DriverRegisterLicenceFragment.MODE_TAXI_LICENSE);
                    licenseFragment.setArguments(bundle);
                    navConnection(licenseFragment);
                }
            }
        });

    }

    /**
     * Styles one layout and edit text pair: Item hint appearance, plus white text, highlight and
     * underline tint. The parameter named registerDriverFirstName receives any of the three edit
     * texts.
     */
    private void setDriverUI(TextInputLayout textInputLayout,AppCompatEditText registerDriverFirstName){
        // Textinput
        textInputLayout.setHintTextAppearance(R.style.Item);
        // Text input
        registerDriverFirstName.setTextColor(getColor$(R.color.white));
        registerDriverFirstName.setHighlightColor(getColor$(R.color.white));
        registerDriverFirstName.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }

}
