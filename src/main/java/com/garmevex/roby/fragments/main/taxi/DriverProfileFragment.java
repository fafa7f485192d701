/*
 * Shows the driver settings menu as rows of SettingsItemView. Each row is configured with
 * dictionary text and a click listener that opens the matching screen through the navigation
 * activity, or disconnects for the logout row. configureItems runs from onResume, so the user's
 * name, phone, email and company are rebuilt each time the screen comes back, for example after
 * returning from the company form. onDestroyView resets the toolbar according to the user's role,
 * disables navigation views and unbinds the views.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.main.user.ProfileChangePasswordFragment;
import com.garmevex.roby.fragments.main.user.ProfilePersonalInfosFragment;
import com.garmevex.roby.fragments.main.user.SettingsItemView;
import com.garmevex.roby.service.Services;

import java.util.Locale;

public class DriverProfileFragment extends BaseFragment {

    // views
    @BindView(R.id.profile_personal_infos_title)
    TextView profilePersonalInfosTitle;
    @BindView(R.id.profile_personal_infos_setting)
    SettingsItemView profilePersonalInfosSetting;

    @BindView(R.id.profile_password_title)
    TextView profilePasswordTitle;
    @BindView(R.id.profile_password_setting)
    SettingsItemView profilePasswordSetting;

    @BindView(R.id.profile_company_title)
    TextView profileCompanyTitle;
    @BindView(R.id.profile_company_setting)
    SettingsItemView profileCompanySetting;

    @BindView(R.id.profile_authorizations_title)
    TextView profileAuthorizationsTitle;
    @BindView(R.id.profile_authorizations_licence_setting)
    SettingsItemView profileAuthorizationsLicenceSetting;
    @BindView(R.id.profile_authorizations_taxi_setting)
    SettingsItemView profileAuthorizationsTaxiSetting;

    @BindView(R.id.profile_car_infos_title)
    TextView profileCarInfosTitle;
    @BindView(R.id.profile_car_infos_car_setting)
    SettingsItemView profileCarInfosCarSetting;
    @BindView(R.id.profile_car_infos_services_setting)
    SettingsItemView profileCarInfosServicesSetting;
    @BindView(R.id.profile_car_infos_wifi_setting)
    SettingsItemView profileCarInfosWifiSetting;

    @BindView(R.id.profile_logout_action)
    SettingsItemView profileLogoutAction;

    // fields
    Unbinder unbinder;

    // override methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Picks this screen's layout through the inherited idLayout field. It is set in onCreate,
        // which runs before onCreateView.
        idLayout = R.layout.fragment_driver_profile;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Configuring on resume rather than in onViewCreated refreshes values that were edited on
        // the child screens opened from these rows.
        configureItems();

        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.parameters.title"));
        getNavigationActivity().enableViews(true);
        // Also sets a white navigation icon.
        getNavigationActivity().setNavigationIconColor(Color.WHITE);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // With a user, the toolbar is reset by role. Clients get the client toolbar and a reset
        // burger colour, and everyone else gets the driver toolbar. With no user, only the views
        // are disabled.
        if (getUser() != null)
        {
            if (getUser().isClient)
            {
                getNavigationActivity().setClientToolbar(null);
                getMainActivity().resetBurgerColor();
            }
            else
            {
                getNavigationActivity().setDriverToolbar(null);
            }
        }
        getNavigationActivity().enableViews(false);

        // Unbinding nulls every bound view field, so nothing may touch the views after this point.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    // private methods

    private void configureItems()
    {
        // The personal info, password and company rows depend on the user. Without one they stay
        // as inflated, and the remaining rows are still set up.
        if (getUser() != null)
        {
            // Three lines joined by newlines: names, phone number and email. String.format prints
            // a null value as the text null.
            String text = String.format("%s\n%s\n%s", getUser().getNames(), getUser().phoneNumber, getUser().email);
            profilePersonalInfosSetting.configure(text, null, null, true, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getNavigationActivity().navFragment(new ProfilePersonalInfosFragment(), false, false, true, true);
                }
            });

            // Users with a social registration get neither the password title nor its row.
            // Everyone else gets a row that opens the change-password screen.
            if (getUser().hasSocialRegistration)
            {
                profilePasswordTitle.setVisibility(View.GONE);
                profilePasswordSetting.setVisibility(View.GONE);
            }
            else
            {
                String title = Services.dico().getString("dico.client.parameters.currentPassword");
                profilePasswordTitle.setText(Services.dico().getString("dico.driver.parameters.password"));
                profilePasswordSetting.configure(title, null, null, true, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        getNavigationActivity().navFragment(new ProfileChangePasswordFragment(), false, false, true, true);
                    }
                });
            }

            // Shows the company name and the first billing line, falling back to an empty string
            // when company or billingAddress is null. driver itself must be non-null here.
            profileCompanySetting.configure(getUser().driver.company != null ? getUser().driver.company : "", getUser().driver.billingAddress != null ? getUser().driver.billingAddress.billingAddressLine1 : "", null, true, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getNavigationActivity().navFragment(new DriverProfileCompanyFragment(), false, false, true, true);
                }
            });
        }

        profilePersonalInfosTitle.setText(Services.dico().getString("dico.client.pro.infoTitle"));

        // Upper-cased with the default locale because this is a section title.
        profileCompanyTitle.setText(Services.dico().getString("dico.driver.parameters.company").toUpperCase());

        profileAuthorizationsTitle.setText(Services.dico().getString("dico.driver.parameters.permission"));
        // The dictionary text is lower-cased in the device locale before Application.capitalize is
        // applied.
        profileAuthorizationsLicenceSetting.configure(Application.capitalize(Services.dico().getString("dico.driver.parameters.driverLicense").toLowerCase(Locale.getDefault())), null, null, true, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both licence rows open DriverProfileLicenceFragment, differing only in the mode
                // passed to newInstance.
                getNavigationActivity().navFragment(DriverProfileLicenceFragment.newInstance(DriverProfileLicenceFragment.MODE_DRIVING_LICENSE), false, false, true, true);
            }
        });

        profileAuthorizationsTaxiSetting.configure(Application.capitalize(Services.dico().getString("dico.driver.parameters.taxiLicense").toLowerCase(Locale.getDefault())), null, null, true, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getNavigationActivity().navFragment(DriverProfileLicenceFragment.newInstance(DriverProfileLicenceFragment.MODE_TAXI_LICENSE), false, false, true, true);
            }
        });

        profileCarInfosTitle.setText(Services.dico().getString("dico.driver.parameters.vehicle"));
        profileCarInfosCarSetting.configure(Services.dico().getString("dico.driver.parameters.vehicleUpdate"), null, null, true, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getNavigationActivity().navFragment(new DriverProfileVehicleFragment(), false, false, true, true);
            }
        });
        profileCarInfosServicesSetting.configure(Services.dico().getString("dico.driver.parameters.vehicleAvailableServices"), null, null, true, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        profileCarInfosServicesSetting.configure(Services.dico().getString("dico.driver.parameters.vehicleAvailableServices"), null, null, true, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getNavigationActivity().navFragment(new DriverServicesFragment(), false, false, true, true);
            }
        });
        profileCarInfosWifiSetting.configure(Services.dico().getString("dico.driver.parameters.vehicleWifi"), null, null, true, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getNavigationActivity().navFragment(new DriverProfileWifiFragment(), false, false, true, true);
            }
        });

        profileLogoutAction.configure(Services.dico().getString("dico.driver.parameters.logout"), null, null, true, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disconnects only while a main activity is available, since the click can arrive
                // when it is null.
                if (getMainActivity() != null)
                {
                    getMainActivity().disconnect();
                }
            }
        });
    }

}
