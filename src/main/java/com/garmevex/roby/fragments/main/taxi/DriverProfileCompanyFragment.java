/*
 * Shows an editable form for the current driver's company name, VAT number and billing address,
 * prefilled from the session user and saved back to the server. onCreateView binds the views.
 * onViewCreated then sets hints from the dictionary service, copies non-empty stored values into
 * the fields, attaches a country picker to the country field and wires the save button. Saving
 * writes every field into the session user object in place before calling userUpdate, and a
 * successful response navigates back. onResume enables the navigation activity's views and
 * onDestroyView disables them, bracketing the time this screen is shown.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class DriverProfileCompanyFragment extends BaseFragment {

    // views
    @BindView(R.id.profile_company_title)
    TextView profileCompanyTitle;
    @BindView(R.id.profile_company_name_field)
    EditText profileCompanyNameField;
    @BindView(R.id.profile_company_name)
    TextInputLayout profileCompanyName;

    @BindView(R.id.profile_tva_number_field)
    EditText profileTvaNumberField;
    @BindView(R.id.profile_tva_number)
    TextInputLayout profileTvaNumber;

    @BindView(R.id.profile_address_field)
    EditText profileAddressField;
    @BindView(R.id.profile_address)
    TextInputLayout profileAddress;

    @BindView(R.id.profile_address_2_field)
    EditText profileAddress2Field;
    @BindView(R.id.profile_address_2)
    TextInputLayout profileAddress2;

    @BindView(R.id.profile_cp_field)
    EditText profileCpField;
    @BindView(R.id.profile_cp)
    TextInputLayout profileCp;

    @BindView(R.id.profile_city_field)
    EditText profileCityField;
    @BindView(R.id.profile_city)
    TextInputLayout profileCity;

    @BindView(R.id.profile_region_field)
    EditText profileRegionField;
    @BindView(R.id.profile_region)
    TextInputLayout profileRegion;

    @BindView(R.id.profile_country_field)
    EditText profileCountryField;
    @BindView(R.id.profile_country)
    TextInputLayout profileCountry;

    @BindView(R.id.profile_personal_info_validate_action)
    Button profilePersonalInfoValidateAction;

    // fields

    private String phoneToken = null;

    /**
     * Rebuilt each time the country field gains focus, and kept in a field so both picker
     * callbacks can dismiss the dialog they belong to.
     */
    private CountryPickerDialog countryPicker;

    /**
     * Assigned in onCreateView and reset to null after unbinding, because a second unbind on the
     * same binding throws.
     */
    private Unbinder unbinder;

    // override methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Picks this screen's layout through the inherited idLayout field. Fragments run onCreate
        // before onCreateView, so it is set before super.onCreateView produces the root view.
        idLayout = R.layout.fragment_driver_profile_company;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume: shows the toolbar, gives it the dictionary's driver settings title
        // and enables navigation views, which onDestroyView turns off again.
        getMainActivity().hideToolBar(false);
        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.parameters.title"));
        getNavigationActivity().enableViews(true);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Unbinding nulls every bound view field, so no view may be used after this block. The
        // null check together with the reset below stops a repeated onDestroyView from unbinding
        // twice.
        getNavigationActivity().enableViews(false);
        if (unbinder != null)
        {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Services.analytics().logEvent("driver_settings_company_display");

        profileCompanyName.setHint(Services.dico().getString("dico.driver.parameters.company"));
        // TextUtils.isEmpty treats null and empty text alike, so either one leaves the field as
        // inflated.
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().driver.company))
        {
            profileCompanyNameField.setText(Services.session().getCurrentUser().driver.company);
        }

        profileTvaNumber.setHint(Services.dico().getString("dico.driver.parameters.vatNumber"));
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().driver.vatNumber))
        {
            profileTvaNumberField.setText(Services.session().getCurrentUser().driver.vatNumber);
        }

        // The VAT row is hidden only when the user is a driver and the config marks vatNumber as
        // hidden. A hidden row also stops counting in isFormEnabled.
        if (Services.session().getCurrentUser().isDriver && Services.config().isDriverFieldHidden("vatNumber"))
        {
            profileTvaNumber.setVisibility(View.GONE);
        }

        profileAddress.setHint(Services.dico().getString("dico.driver.parameters.billingAddressLine1"));
        // billingAddress is dereferenced directly here and in the lines that follow, so this
        // screen needs the driver to carry a billing address object.
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().driver.billingAddress.billingAddressLine1))
        {
            profileAddressField.setText(Services.session().getCurrentUser().driver.billingAddress.billingAddressLine1);
        }

        profileAddress2.setHint(Services.dico().getString("dico.driver.parameters.billingAddressLine2"));
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().driver.billingAddress.billingAddressLine2))
        {
            profileAddress2Field.setText(Services.session().getCurrentUser().driver.billingAddress.billingAddressLine2);
        }

        profileCp.setHint(Services.dico().getString("dico.driver.parameters.billingAddressZipCode"));
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().driver.billingAddress.zipCode))
        {
            profileCpField.setText(Services.session().getCurrentUser().driver.billingAddress.zipCode);
        }

        profileCity.setHint(Services.dico().getString("dico.driver.parameters.billingAddressCity"));
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().driver.billingAddress.city))
        {
            profileCityField.setText(Services.session().getCurrentUser().driver.billingAddress.city);
        }

        profileRegion.setHint(Services.dico().getString("dico.driver.parameters.billingAddressState"));
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().driver.billingAddress.state))
        {
            profileRegionField.setText(Services.session().getCurrentUser().driver.billingAddress.state);
        }

        profileCountry.setHint(Services.dico().getString("dico.driver.parameters.billingAddressCountry"));
        if (!TextUtils.isEmpty(Services.session().getCurrentUser().driver.billingAddress.country))
        {
            profileCountryField.setText(Services.session().getCurrentUser().driver.billingAddress.country);
        }

        // The country field opens a picker when it gains focus instead of taking typed text. Both
        // callbacks clear focus, so the next tap focuses the field again and reopens the picker.
        profileCountryField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean focused)
            {
                if (focused)
                {
                    countryPicker = new CountryPickerDialog(getActivity(), new CountryPickerCallbacks()
                    {
                        @Override
                        public void onCountrySelected(Country country, int flagResId)
                        {
                            // getDisplayCountry names the country in the default display locale.
                            // With a French device and ISO code DE the field reads Allemagne, so
                            // what gets saved is this display name, not the code.
                            Locale locale = new Locale(Locale.getDefault().getLanguage(), country.getIsoCode());
                            profileCountryField.setText(locale.getDisplayCountry());
                            countryPicker.dismiss();
                            profileCountryField.clearFocus();

                            // Focusing the field can raise the soft keyboard, so it is hidden once
                            // a choice is made.
                            Application.hideKeyboard(getActivity());
                        }

                        @Override
                        public void onCancel()
                        {
                            countryPicker.dismiss();
                            profileCountryField.clearFocus();
                            Application.hideKeyboard(getActivity());
                        }
                    }, Services.config().countryCode, false);

                    // Opens the list at the configured country, the same code the dialog was given
                    // above.
                    countryPicker.scrollToCountryCode(Services.config().countryCode);

                    countryPicker.show();
                }
            }
        });

        profilePersonalInfoValidateAction.setText(Services.dico().getString("dico.common.navigation.save"));
        profilePersonalInfoValidateAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Every field is copied back as text, including empty ones, so clearing a field
                // saves an empty value rather than keeping the old one. The session user is
                // changed before the request is sent.
                Services.session().getCurrentUser().driver.company = profileCompanyNameField.getText().toString();
                Services.session().getCurrentUser().driver.vatNumber = profileTvaNumberField.getText().toString();
                Services.session().getCurrentUser().driver.billingAddress.billingAddressLine1 = profileAddressField.getText().toString();
                Services.session().getCurrentUser().driver.billingAddress.billingAddressLine2 = profileAddress2Field.getText().toString();
                Services.session().getCurrentUser().driver.billingAddress.zipCode = profileCpField.getText().toString();
                Services.session().getCurrentUser().driver.billingAddress.city = profileCityField.getText().toString();
                Services.session().getCurrentUser().driver.billingAddress.state = profileRegionField.getText().toString();
                Services.session().getCurrentUser().driver.billingAddress.country = profileCountryField.getText().toString();

                // Sends the whole session user that was just updated.
                updateUser();
            }
        });

        // Computed once when the view is created and not recomputed as fields change. The
        // background below follows the same result, using the gradient when enabled and the grey
        // drawable otherwise.
        profilePersonalInfoValidateAction.setEnabled(isFormEnabled());

        profilePersonalInfoValidateAction.setBackground(getDrawable$(isFormEnabled() ? R.drawable.mandarine_corail_gradient : R.drawable.button_grey_bg));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    // private methods

    private void updateUser()
    {
        // Sends the session user under its own id. The MyCallback superclass handles each response
        // first, and only then is the success check below made.
        Services.api().userUpdate(Services.session().getCurrentUser().getId(), Services.session().getCurrentUser()).enqueue(new MyCallback<Document<User>>(getActivity())
        {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response)
            {
                super.onResponse(call, response);

                if (response.isSuccessful())
                {
                    // The fragment may no longer have a navigation activity when the response
                    // comes back, so it is checked before going back.
                    if (getNavigationActivity() != null)
                    {
                        // Going back only on success keeps the form open, with the typed values,
                        // after a failed save.
                        getNavigationActivity().onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * True when at least one of the eight rows is both visible and its field enabled. For example,
     * with VAT hidden and the other seven shown and enabled, the result is true. It is false only
     * when every row is hidden or disabled.
     */
    private boolean isFormEnabled()
    {
        return ((profileCompanyName.getVisibility() == View.VISIBLE && profileCompanyNameField.isEnabled()) ||
                (profileTvaNumber.getVisibility() == View.VISIBLE && profileTvaNumberField.isEnabled()) ||
                (profileAddress.getVisibility() == View.VISIBLE && profileAddressField.isEnabled()) ||
                (profileAddress2.getVisibility() == View.VISIBLE && profileAddress2Field.isEnabled()) ||
                (profileCp.getVisibility() == View.VISIBLE && profileCpField.isEnabled()) ||
                (profileCity.getVisibility() == View.VISIBLE && profileCityField.isEnabled()) ||
                (profileRegion.getVisibility() == View.VISIBLE && profileRegionField.isEnabled()) ||
                (profileCountry.getVisibility() == View.VISIBLE && profileCountryField.isEnabled()));
    }
}
