/*
 * Collects vehicle brand, licence plate, type and color during driver registration and saves them
 * on the current user. onViewCreated styles and labels the four fields from Services.config() and
 * Services.dico(), and prefills them from the user's existing vehicle. Brand, type and color act
 * as pickers: gaining focus opens a single-choice dialog that writes a localized label into the
 * field and keeps the matching raw value in a member field. On submit, check rejects the first
 * empty required field. saveAndNext then writes the kept brand, type and color plus the typed
 * plate into the user's vehicle, sends userUpdate and, when the response has a body, stores the
 * returned user and opens the second vehicle step.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.gui.CustomCompatEditText;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

public class DriverRegisterVehicleFirstFragment extends BaseFragment {
    @BindView(R.id.signin_text_info)
    TextView signinTextInfo;

    @BindView(R.id.register_driver_vehicle_model)
    CustomCompatEditText registerDriverVehicleModel;
    @BindView(R.id.register_driver_vehicle_model_input)
    TextInputLayout registerDriverVehicleModelInput;

    @BindView(R.id.register_driver_vehicle_licence_plate)
    AppCompatEditText registerDriverVehicleLicencePlate;
    @BindView(R.id.register_driver_vehicle_licence_plate_input)
    TextInputLayout registerDriverVehicleLicencePlateInput;

    @BindView(R.id.register_driver_vehicle_type)
    CustomCompatEditText registerDriverVehicleType;
    @BindView(R.id.register_driver_vehicle_type_input)
    TextInputLayout registerDriverVehicleTypeInput;

    @BindView(R.id.register_driver_vehicle_color)
    CustomCompatEditText registerDriverVehicleColor;
    @BindView(R.id.register_driver_vehicle_color_input)
    TextInputLayout registerDriverVehicleColorInput;

    @BindView(R.id.signin_button)
    Button signinButton;
    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;
    Unbinder unbinder;

    /**
     * The kept raw values are what is sent to the server, separate from the localized labels shown
     * in the fields. Each stays null until it is prefilled from the user or picked in a dialog.
     */
    private Vehicle.VehicleType mSelectedVehicleType;
    private String              mSelectedVehicleColor;
    private String              mSelectedVehicleBrand;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getConnexionActivity().newConnexion = true;
        idLayout = R.layout.fragment_taxi_register_vehicle_first;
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes true and the step value 11 to the host toolbar unchanged; the TVA step passes 7.
        getConnexionActivity().setDriverToolbar(true, 11);

        mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));
        setDriverUI(registerDriverVehicleModelInput, registerDriverVehicleModel);
        setDriverUI(registerDriverVehicleLicencePlateInput, registerDriverVehicleLicencePlate);
        setDriverUI(registerDriverVehicleTypeInput, registerDriverVehicleType);
        setDriverUI(registerDriverVehicleColorInput, registerDriverVehicleColor);

        // Hidden fields are removed from the layout, but check still applies their required flag.
        if (Services.config().isDriverFieldHidden("vehicleBrand")) {
            registerDriverVehicleModelInput.setVisibility(View.GONE);
        }
        if (Services.config().isDriverFieldHidden("vehicleLicencePlate")) {
            registerDriverVehicleLicencePlateInput.setVisibility(View.GONE);
        }
        if (Services.config().isDriverFieldHidden("vehicleType")) {
            registerDriverVehicleTypeInput.setVisibility(View.GONE);
        }
        if (Services.config().isDriverFieldHidden("vehicleColor")) {
            registerDriverVehicleColorInput.setVisibility(View.GONE);
        }

        // Set the title
        signinTextInfo.setText(Services.dico().getString("dico.authentication.driverRegistration.step7.title"));

        // Set the vehicle brand field name
        registerDriverVehicleModelInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step8.vehicleBrand.label") + (Services.config().isDriverFieldRequired("vehicleBrand") ? "*" : ""));

        // Set the licence plate field name
        registerDriverVehicleLicencePlateInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step7.vehicleLicencePlate.label") + (Services.config().isDriverFieldRequired("vehicleLicencePlate") ? "*" : ""));

        // Set the vehicle type field name
        registerDriverVehicleTypeInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step7.vehicleType.label") + (Services.config().isDriverFieldRequired("vehicleType") ? "*" : ""));

        // Set the vehicle color field name
        registerDriverVehicleColorInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step7.vehicleColor.label") + (Services.config().isDriverFieldRequired("vehicleColor") ? "*" : ""));

        // Set the submit button
        signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step7.submit"));

        if (getUser() != null) {
            if (getUser().driver != null && getUser().driver.vehicle != null) {
                // The raw brand key is kept for saving, while the field shows its localized name.
                mSelectedVehicleBrand = getUser().driver.vehicle.vehicleBrand;
                registerDriverVehicleModel.setText(getUser().driver.vehicle.getVehicleBrandLocalizedName());
            }
            if (getUser().driver != null && getUser().driver.vehicle != null) {
                registerDriverVehicleLicencePlate.setText(getUser().driver.vehicle.vehicleLicencePlate);
            }
            // This branch also needs vehicleType to be non-null, because getLocalizedName is
            // called on it.
            if (getUser().driver != null && getUser().driver.vehicle != null && getUser().driver.vehicle.vehicleType != null) {
                registerDriverVehicleType.setText(getUser().driver.vehicle.vehicleType.getLocalizedName());
                mSelectedVehicleType = getUser().driver.vehicle.vehicleType;
            }
            if (getUser().driver != null && getUser().driver.vehicle != null) {
                registerDriverVehicleColor.setText(getUser().driver.vehicle.getVehicleColorLocalizedName());
                mSelectedVehicleColor = getUser().driver.vehicle.vehicleColor;
            }
        }

        // Set action to choose vehicle brand
        registerDriverVehicleModel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));

                    alertDialog.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));
                    ArrayList<String> carBrandslist = new ArrayList<>();
                    // Labels are built in the order of the configured carBrands, so label i
                    // belongs to carBrands[i]. A brand with no entry in the dictionary map adds a
                    // null label.
                    for (String carBrand : Services.config().driver.carBrands) {
                        carBrandslist.add((String) ((LinkedHashMap) Services.dico().get("dico.common.lists.carBrands")).get(carBrand));
                    }
                    // setSingleChoiceItems takes a CharSequence array, so the labels are copied
                    // into one.
                    final CharSequence[] f = new CharSequence[carBrandslist.size()];
                    for (int i = 0; i < carBrandslist.size(); i++) {
                        CharSequence values = carBrandslist.get(i);
                        f[i] = values;
                    }
                    List<CharSequence> l = Arrays.asList(f);
                    // Finds the label currently in the field. For example, with labels {L0, L1}
                    // and "L1" in the field, item 1 starts checked.
                    int selectedIndex = l.indexOf(registerDriverVehicleModel.getText().toString());
                    // When the field text matches no label, the first item is pre-checked. Still,
                    // nothing is stored until the user actually taps an item.
                    if (selectedIndex == -1) {
                        selectedIndex = 0;
                    }
                    alertDialog.setSingleChoiceItems(f, selectedIndex, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            registerDriverVehicleModel.setText(l.get(which));
                            // Maps the tapped position back to the raw key. With carBrands {b0,
                            // b1}, tapping item 1 shows its label and stores b1.
                            mSelectedVehicleBrand = Services.config().driver.carBrands[which];

                            // Closes the dialog after a single pick, so one tap both selects and
                            // confirms.
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                }
                // Clearing the focus lets the next tap gain focus again and reopen the dialog.
                // This line also runs when focus is lost.
                registerDriverVehicleModel.clearFocus();
                Application.hideKeyboard(getActivity());
            }
        });

        // Set action to choose vehicle type
        registerDriverVehicleType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));

                    // The samples list is untyped, so each item is cast to VehicleType both when
                    // building labels and when storing a pick.
                    final ArrayList values = Services.config().getVehicleSamples();

                    final CharSequence[] f = new CharSequence[values.size()];
                    for (int i = 0; i < values.size(); i++) {
                        CharSequence valuesChar = ((Vehicle.VehicleType) values.get(i)).getLocalizedName();
                        f[i] = valuesChar;
                    }

                    // Unlike the brand and color pickers, a -1 index is passed through unchanged
                    // here, which leaves no item checked when the field text matches no label.
                    alertDialog.setSingleChoiceItems(f, Arrays.asList(f).indexOf(registerDriverVehicleType.getText().toString()), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the VehicleType object itself rather than a key string, and
                            // saveAndNext assigns it directly to the vehicle.
                            mSelectedVehicleType = (Vehicle.VehicleType) values.get(which);

                            registerDriverVehicleType.setText(((Vehicle.VehicleType) values.get(which)).getLocalizedName());

                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                }
                registerDriverVehicleType.clearFocus();
                Application.hideKeyboard(getActivity());
            }
        });

        // Set action to choose vehicle color
        registerDriverVehicleColor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));

                    alertDialog.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));
                    // The labels are the values of the dictionary's color map, in that map's
                    // iteration order.
                    Object[] vehicleColors = Services.dico().getVehicleColors().values().toArray();
                    final CharSequence[] f = new CharSequence[vehicleColors.length];
                    for (int i = 0; i < vehicleColors.length; i++) {
                        CharSequence values = (CharSequence) vehicleColors[i];
                        f[i] = values;
                    }

                    List<CharSequence> l = Arrays.asList(f);
                    int selectedIndex = l.indexOf(registerDriverVehicleColor.getText().toString());
                    if (selectedIndex == -1) {
                        selectedIndex = 0;
                    }
                    alertDialog.setSingleChoiceItems(f, selectedIndex, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            registerDriverVehicleColor.setText(l.get(which));
                            // Looks up the key at the same position as the tapped label, so
                            // getVehicleColorsKeys must list keys in the same order as
                            // getVehicleColors().values(). With keys {k0, k1} and labels {L0, L1},
                            // tapping L1 stores k1.
                            mSelectedVehicleColor = (String) Services.dico().getVehicleColorsKeys().toArray()[which];

                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                }
                registerDriverVehicleColor.clearFocus();
                Application.hideKeyboard(getActivity());
            }
        });

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check()) {
                    saveAndNext();
                }
            }
        });
    }

    /**
     * Errors are cleared first, then the fields are checked in order: brand, plate, type, color.
     * It returns at the first empty required field. Only the field text is tested, not the kept
     * raw values.
     */
    private boolean check() {
        registerDriverVehicleLicencePlateInput.setError(null);
        registerDriverVehicleTypeInput.setError(null);
        registerDriverVehicleColorInput.setError(null);
        registerDriverVehicleModelInput.setError(null);

        // A blank brand field counts as empty even when the field shows only spaces, because the
        // text is trimmed before the test.
        if (Services.config().isDriverFieldRequired("vehicleBrand") && TextUtils.isEmpty(registerDriverVehicleModel.getText().toString().trim())) {
            registerDriverVehicleModelInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step8.vehicleBrand.errors.missingParameter"));
            return false;
        }

        if (Services.config().isDriverFieldRequired("vehicleLicencePlate") && TextUtils.isEmpty(registerDriverVehicleLicencePlate.getText().toString().trim())) {
            registerDriverVehicleLicencePlateInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step7.vehicleLicencePlate.errors.missingParameter"));
            return false;
        }

        if (Services.config().isDriverFieldRequired("vehicleType") && TextUtils.isEmpty(registerDriverVehicleType.getText().toString().trim())) {
            registerDriverVehicleTypeInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step7.vehicleType.errors.missingParameter"));
            return false;
        }

        if (Services.config().isDriverFieldRequired("vehicleColor") && TextUtils.isEmpty(registerDriverVehicleColor.getText().toString().trim())) {
            registerDriverVehicleColorInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step7.vehicleColor.errors.missingParameter"));
            return false;
        }

        return true;
    }

    /**
     * Must only run after check passes. It creates the driver and vehicle records when they are
     * missing, so the assignments below cannot hit null.
     */
    private void saveAndNext() {
        Application.hideKeyboard(getActivity());

        if (getUser().driver == null) {
            getUser().driver = new User.Driver();
        }

        if (getUser().driver.vehicle == null) {
            getUser().driver.vehicle = new Vehicle();
        }

        // Brand, type and color come from the kept raw values, not from the field text. A field
        // filled neither by prefill nor by a pick sends null.
        getUser().driver.vehicle.vehicleBrand = mSelectedVehicleBrand;
        // The plate is the only value taken straight from its text field, untrimmed.
        getUser().driver.vehicle.vehicleLicencePlate = registerDriverVehicleLicencePlate.getText().toString();
        getUser().driver.vehicle.vehicleType = mSelectedVehicleType;
        getUser().driver.vehicle.vehicleColor = mSelectedVehicleColor;

        Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);

                // With no body, the local user keeps the edits but there is no navigation, so the
                // user stays on this step.
                if (response.body() != null) {
                    Services.session().setCurrentUser(response.body().get());
                    navConnection(new DriverRegisterVehicleSecondFragment());
                }
            }
        });
    }

    /**
     * Applies the same driver styling as the TVA step: white text, highlight and underline tint,
     * and the Item style for the hint.
     */
    private void setDriverUI(TextInputLayout textInputLayout, AppCompatEditText editText) {
        textInputLayout.setHintTextAppearance(R.style.Item);
        editText.setTextColor(getColor$(R.color.white));
        editText.setHighlightColor(getColor$(R.color.white));

        editText.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }
}
