/*
 * Lets a driver tick which vehicle services they offer and saves the choice on the user through
 * the API. It runs inside the registration flow (ConnexionActivity), where it leads on to pricing,
 * and in the main app, where saving goes back. The ticked set lives in serviceTypes, which is
 * seeded once and kept across resumes. configureServices rebuilds one row per configured service
 * from that set on every resume and after each wifi change. Ticking wifi does not tick the box: it
 * opens DriverProfileWifiFragment, whose listener adds or removes wifi and rebuilds the rows.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.activity.ConnexionActivity;
import com.garmevex.roby.activity.NavigationActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.fragments.connexion.taxi.DriverRegisterPricingRegion;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;
import java.util.Arrays;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class DriverServicesFragment extends BaseFragment {
    @BindView(R.id.profile_company_title)
    TextView profileCompanyTitle;
    @BindView(R.id.driver_service_container)
    LinearLayout driverServiceContainer;
    @BindView(R.id.profile_personal_info_validate_action)
    Button profilePersonalInfoValidateAction;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    /**
     * The working selection, kept separate from the user's list until save. It is null until the
     * first configureServices call.
     */
    private ArrayList<Vehicle.VehicleServiceType> serviceTypes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout directly and does not keep the Unbinder, so the views are not
        // unbound here.
        View view = inflater.inflate(R.layout.fragment_driver_profile_services, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are toggled only when the host is a NavigationActivity.
        if (getActivity() instanceof NavigationActivity)
            getNavigationActivity().enableViews(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof NavigationActivity)
            getNavigationActivity().enableViews(true);
        // Runs on every resume, including the return from the wifi screen, so the rows match the
        // current selection.
        configureServices();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The registration host gets the dark background, white title and registration texts. Any
        // other host is treated as MainActivity.
        if (getActivity() instanceof ConnexionActivity) {
            // During registration an empty list becomes null, so the selection starts with every
            // configured service but wifi ticked instead of none.
            if (getUser() != null && getUser().driver != null && getUser().driver.proposedCriterias != null && getUser().driver.proposedCriterias.isEmpty())
                getUser().driver.proposedCriterias = null;

            mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));
            profileCompanyTitle.setTextColor(getColor$(R.color.white));
            getConnexionActivity().setDriverToolbar(true, 13);
            title.setText(Services.dico().getString("dico.authentication.driverRegistration.step9.title"));
            profilePersonalInfoValidateAction.setText(Services.dico().getString("dico.authentication.driverRegistration.step9.submit"));
            title.setVisibility(View.VISIBLE);
        } else {
            getMainActivity().setDriverToolbar(Services.dico().getString("dico.driver.parameters.vehicleAvailableServices"));
            profileCompanyTitle.setText(Services.dico().getString("dico.authentication.driverRegistration.step9.title"));
            profilePersonalInfoValidateAction.setText(Services.dico().getString("dico.common.navigation.ok"));
        }

    }

    private void configureServices() {

        // Seeded only on the first call, from a copy of the user's criteria, or from all
        // configured services except wifi when the user has none.
        if (serviceTypes == null) {
            if (getUser() != null && getUser().driver != null && getUser().driver.proposedCriterias != null) {
                // A copy is used, so ticking and unticking do not touch the user until save.
                serviceTypes = new ArrayList<>(getUser().driver.proposedCriterias);
            } else {
                // Wrapped in an ArrayList because Arrays.asList is fixed-size and remove would
                // otherwise throw.
                serviceTypes = new ArrayList<>(Arrays.asList(Services.config().getDriverProposedCriterias()));
                serviceTypes.remove(Vehicle.VehicleServiceType.VehicleServiceTypeWifi);
            }
        }
        // Cleared first because this method runs on every resume and after each wifi change;
        // without this, rows would pile up.
        driverServiceContainer.removeAllViews();
        // Rows follow the configured service order. Selected types that are not in the
        // configuration get no row but stay in serviceTypes and are saved.
        for (final Vehicle.VehicleServiceType service : Services.config().getDriverProposedCriterias()) {
            final DriverProfileServiceItemView driverProfileServiceItemView = new DriverProfileServiceItemView(getContext());
            CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Wifi needs its settings first; it is only added once enabled there
                        if (service.toString().equalsIgnoreCase(Vehicle.VehicleServiceType.VehicleServiceTypeWifi.toString())) {
                            // Unticks the box at once. This re-enters the listener with isChecked
                            // false, which removes wifi from serviceTypes if it was there.
                            buttonView.setChecked(false);
                            DriverProfileWifiFragment driverProfileWifiFragment = new DriverProfileWifiFragment();
                            driverProfileWifiFragment.setOnWifiSettingsChangedListener(new DriverProfileWifiFragment.OnWifiSettingsChanged() {
                                @Override
                                public void onChanged() {
                                    // Wifi is added only when the saved settings enabled it;
                                    // configureServices then redraws it as ticked.
                                    if (Services.session().getCurrentUser().driver.wifi.enabled) {
                                        serviceTypes.add(service);
                                        configureServices();
                                    }
                                }

                                @Override
                                public void cancel() {
                                    // Drops wifi and redraws the rows from the updated list.
                                    serviceTypes.remove(service);
                                    configureServices();
                                    buttonView.setChecked(false);
                                }
                            });
                            navFragment(driverProfileWifiFragment, true, false,true,true);

                        } else serviceTypes.add(service);
                    } else {
                        if (serviceTypes.contains(service))
                            serviceTypes.remove(service);
                    }
                }
            };
            // Each row's tick state comes from the working selection. For example, a seed of [A,
            // B] shows A and B ticked and every other row unticked.
            boolean checked = serviceTypes.contains(service);

            // The registration host uses the variant that takes a white colour, to match its dark
            // background.
            if (getActivity() instanceof ConnexionActivity)
                driverProfileServiceItemView.configure(getColor$(R.color.white), service.getImageFromVehicleServiceType(), service.getLocalizedName(), checked, checkedChangeListener);
            else
                driverProfileServiceItemView.configure(service.getImageFromVehicleServiceType(), service.getLocalizedName(), checked, checkedChangeListener);

            driverServiceContainer.addView(driverProfileServiceItemView);
        }

        // The listener is reassigned on each rebuild, so only one click listener is active.
        profilePersonalInfoValidateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless there is a user with a driver and a vehicle.
                if (getUser() != null && getUser().driver != null && getUser().driver.vehicle != null) {
                    // Assigns the working list itself, not a copy, so later changes to
                    // serviceTypes also appear on the user.
                    getUser().driver.proposedCriterias = serviceTypes;
                    if (getUser().driver.wifi == null) getUser().driver.wifi = new User.Wifi();
                    // wifi.enabled is derived from the selection: it is reset to false, then set
                    // to true if any entry's name matches wifi, ignoring case. For example, [A,
                    // Wifi] gives true and [A] gives false.
                    getUser().driver.wifi.enabled = false;
                    for (Vehicle.VehicleServiceType vehicleServiceType : serviceTypes) {
                        if (vehicleServiceType.toString().equalsIgnoreCase(Vehicle.VehicleServiceType.VehicleServiceTypeWifi.toString())) {
                            getUser().driver.wifi.enabled = true;
                        }
                    }
                    // Saves the whole user. Unlike the wifi screen, this callback does not copy
                    // the response body into the session.
                    Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
                        @Override
                        public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                            super.onResponse(call, response);
                            // A failed save stays on the screen. During registration the pricing
                            // steps come next. Elsewhere the screen just closes.
                            if (!response.isSuccessful())
                                return;
                            // During registration the flow continues to the pricing region step;
                            // otherwise the screen goes back if still attached.
                            if (getActivity() instanceof ConnexionActivity) {
                                navConnection(new DriverRegisterPricingRegion());
                            } else {
                                if (getActivity() != null)
                                    getActivity().onBackPressed();
                            }

                        }


                        @Override
                        public void onFailure(Call<Document<User>> call, Throwable t) {
                            // Failures are left to MyCallback. The selection stays, and the button
                            // can be pressed again.
                            super.onFailure(call, t);

                        }
                    });
                }
            }
        });

    }


}
