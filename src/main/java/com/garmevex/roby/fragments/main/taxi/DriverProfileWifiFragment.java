/*
 * Shows a screen where the driver enters a wifi name and password, prefilled from the session
 * user, and saves them to the user through the API. Pressing save copies both fields into the
 * session user's driver wifi. If wifi is not yet enabled, a yes/no dialog decides whether to
 * enable it and add the wifi service to the driver's proposed criteria before saving. A successful
 * save replaces the session user with the server's copy, notifies the optional
 * OnWifiSettingsChanged listener and goes back. Going back while wifi is off or absent calls the
 * listener's cancel instead.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;
import com.garmevex.roby.activity.MainActivity;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.dialog.AlertDialogUtils;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class DriverProfileWifiFragment extends BaseFragment {

    @BindView(R.id.profile_wifi_title)
    TextView profileWifiTitle;
    @BindView(R.id.profile_wifi_ssid_field)
    AppCompatEditText profileWifiSsidField;
    @BindView(R.id.profile_wifi_ssid)
    TextInputLayout profileWifiSsid;
    @BindView(R.id.profile_wifi_pass_field)
    AppCompatEditText profileWifiPassField;
    @BindView(R.id.profile_wifi_pass)
    TextInputLayout profileWifiPass;
    @BindView(R.id.profile_wifi_validate_action)
    Button profileWifiValidateAction;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Set by the screen that opens this fragment. If none is given it stays null, and saves and
     * back presses notify no one.
     */
    private OnWifiSettingsChanged onWifiSettingsChangedListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is assigned in onCreate, which the lifecycle runs before onCreateView
        // calls super.onCreateView.
        idLayout = R.layout.fragment_driver_profile_wifi_fragment;

    }

    @Override
    public void onResume() {
        super.onResume();
        // This is an exact class match, so the toolbar and view toggling only happen when the host
        // is MainActivity itself, not another activity or a subclass.
        if (getActivity() != null && getActivity().getClass().equals(MainActivity.class)) {
            getMainActivity().setDriverToolbar(Services.dico().getString("dico.driver.parameters.title"));
            getMainActivity().enableViews(true);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null && getActivity().getClass().equals(MainActivity.class)) {
            getMainActivity().enableViews(false);
        }
        // Clears the bound views. The binding throws if unbound twice, so this relies on
        // onCreateView having bound exactly once for this view.
        unbinder.unbind();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the hint, text and underline to white for both inputs.
        changeEditTextColor(profileWifiSsid, profileWifiSsidField);
        changeEditTextColor(profileWifiPass, profileWifiPassField);

        profileWifiSsid.setHint(Services.dico().getString("dico.authentication.driverRegistration.step9.wifi.ssid.label"));
        // A field is prefilled only when the driver, the wifi object and a non-empty value all
        // exist; otherwise it keeps its layout default.
        if (Services.session().getCurrentUser().driver != null && Services.session().getCurrentUser().driver.wifi != null && !TextUtils.isEmpty(Services.session().getCurrentUser().driver.wifi.ssid))
            profileWifiSsidField.setText(Services.session().getCurrentUser().driver.wifi.ssid);
        profileWifiPass.setHint(Services.dico().getString("dico.authentication.driverRegistration.step9.wifi.password.label"));
        if (Services.session().getCurrentUser().driver != null && Services.session().getCurrentUser().driver.wifi != null && !TextUtils.isEmpty(Services.session().getCurrentUser().driver.wifi.password))
            profileWifiPassField.setText(Services.session().getCurrentUser().driver.wifi.password);

        profileWifiTitle.setText(Services.dico().getString("dico.authentication.driverRegistration.step9.wifi.description"));
        profileWifiValidateAction.setText(Services.dico().getString("dico.common.navigation.save"));
        profileWifiValidateAction.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty. If either is blank the click does nothing and
                // shows no message.
                if (!TextUtils.isEmpty(profileWifiPassField.getText().toString()) && !TextUtils.isEmpty(profileWifiSsidField.getText().toString())) {
                    // Creates the wifi object when absent. Otherwise it edits the existing object
                    // in place, which keeps its enabled flag. This step assumes the session user
                    // has a driver.
                    if (Services.session().getCurrentUser().driver.wifi == null) {
                        Services.session().getCurrentUser().driver.wifi = new User.Wifi(
                                profileWifiSsidField.getText().toString(),
                                profileWifiPassField.getText().toString());
                    } else {
                        Services.session().getCurrentUser().driver.wifi.ssid = profileWifiSsidField.getText().toString();
                        Services.session().getCurrentUser().driver.wifi.password = profileWifiPassField.getText().toString();
                    }

                    // Ask the driver whether the wifi service should be enabled before saving
                    if (!Services.session().getCurrentUser().driver.wifi.enabled) {
                        AlertDialogUtils.showalertDialog(getContext(),
                                Services.dico().getString("dico.authentication.driverRegistration.step9.wifi.popupEnable"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Yes: enable wifi, make sure the criteria list exists,
                                        // add the wifi service, then save. add does not check for
                                        // an existing entry.
                                        Services.session().getCurrentUser().driver.wifi.enabled = true;
                                        if (Services.session().getCurrentUser().driver.proposedCriterias == null)
                                            Services.session().getCurrentUser().driver.proposedCriterias = new ArrayList<>();
                                        Services.session().getCurrentUser().driver.proposedCriterias.add(Vehicle.VehicleServiceType.VehicleServiceTypeWifi);
                                        updateUser();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // No: wifi is turned off and its service is removed from
                                        // the criteria, but only on the session user. No request
                                        // is sent and the screen stays open.
                                        Services.session().getCurrentUser().driver.wifi.enabled = false;
                                        if (Services.session().getCurrentUser().driver.proposedCriterias == null)
                                            Services.session().getCurrentUser().driver.proposedCriterias = new ArrayList<>();
                                        Services.session().getCurrentUser().driver.proposedCriterias.remove(Vehicle.VehicleServiceType.VehicleServiceTypeWifi);

                                    }
                                });

                    } else
                        updateUser();
                }
            }

        });

        // isFormEnabled is read once here, so the button state reflects the inputs only as they
        // were at view creation.
        profileWifiValidateAction.setEnabled(isFormEnabled());
        profileWifiValidateAction.setBackground(getDrawable$(isFormEnabled() ? R.drawable.mandarine_corail_gradient : R.drawable.button_grey_bg));
    }

    @Override
    public void onBackPressed() {
        // Going back with wifi missing or disabled tells the listener to cancel. If wifi is
        // enabled, the listener is not told anything here.
        if (onWifiSettingsChangedListener != null && (Services.session().getCurrentUser().driver.wifi == null || !Services.session().getCurrentUser().driver.wifi.enabled))
            onWifiSettingsChangedListener.cancel();
        super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding uses the view returned by the base class, so every bound id must exist in the
        // layout set as idLayout.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    private void updateUser() {
        // Sends the whole session user, including the edited wifi and criteria, to the update
        // endpoint for that user's id.
        Services.api().userUpdate(Services.session().getCurrentUser().getId(), Services.session().getCurrentUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    // The response body becomes the session user, replacing the locally edited
                    // object.
                    Services.session().setCurrentUser(response.body().get());
                    // The listener runs after the session has been replaced, so it reads the saved
                    // wifi state.
                    if (onWifiSettingsChangedListener != null) {
                        onWifiSettingsChangedListener.onChanged();
                    }
                    // Goes back only if the fragment is still attached; a response that arrives
                    // after the fragment has left skips navigation.
                    if (getActivity() != null)
                        getActivity().onBackPressed();
                }
            }

        });
    }

    /**
     * Applies white to the hint, the typed text, the selection highlight and the underline tint of
     * one input pair.
     */
    private void changeEditTextColor(TextInputLayout textInputLayout, AppCompatEditText appCompatEditText) {
        textInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(getColor$(R.color.white)));

        appCompatEditText.setTextColor(getColor$(R.color.white));
        appCompatEditText.setHighlightColor(getColor$(R.color.white));
        appCompatEditText.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));

    }

    /**
     * A null argument is ignored, so once a listener is set this method cannot clear it.
     */
    public void setOnWifiSettingsChangedListener(OnWifiSettingsChanged onWifiSettingsChangedListener) {
        if (onWifiSettingsChangedListener != null) {
            this.onWifiSettingsChangedListener = onWifiSettingsChangedListener;
        }
    }

    /**
     * Callbacks for the opening screen: onChanged after a successful save, and cancel when leaving
     * with wifi off or unset.
     */
    public interface OnWifiSettingsChanged {
        void onChanged();

        void cancel();
    }

    /**
     * Returns true when at least one input pair is visible and editable. For example, a visible,
     * enabled SSID with a hidden password still gives true.
     */
    private boolean isFormEnabled() {
        return (profileWifiSsid.getVisibility() == View.VISIBLE && profileWifiSsidField.isEnabled())
                || (profileWifiPass.getVisibility() == View.VISIBLE && profileWifiPassField.isEnabled());
    }
}
