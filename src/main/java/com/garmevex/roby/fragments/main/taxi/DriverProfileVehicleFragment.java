package com.garmevex.roby.fragments.main.taxi;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;
import com.garmevex.roby.fragments.BaseFragment;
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

/**
 * Driver vehicle settings. The form is filled from the user's vehicle and most values are chosen
 * through dialogs. Save writes them onto the user and sends a user update.
 */
public class DriverProfileVehicleFragment extends BaseFragment {


    Unbinder unbinder;

    @BindView(R.id.profile_company_title)
    TextView profileCompanyTitle;

    @BindView(R.id.profile_vehicle_plate)
    TextInputLayout profileVehiclePlate;

    @BindView(R.id.profile_vehicle_plate_field)
    EditText profileVehiclePlateField;

    @BindView(R.id.profile_vehicle_brand)
    TextInputLayout profileVehicleBrand;

    @BindView(R.id.profile_vehicle_type)
    TextInputLayout profileVehicleType;

    @BindView(R.id.profile_vehicle_brand_field)
    EditText profileVehicleBrandField;

    @BindView(R.id.profile_vehicle_type_field)
    EditText profileVehicleTypeField;

    @BindView(R.id.profile_vehicle_seats)
    TextInputLayout profileVehicleSeats;
    @BindView(R.id.profile_vehicle_seats_field)
    EditText profileVehicleSeatsField;


    @BindView(R.id.profile_vehicle_color)
    TextInputLayout profileVehicleColor;
    @BindView(R.id.profile_vehicle_color_field)
    EditText profileVehicleColorField;

    @BindView(R.id.profile_vehicle_chest)
    TextInputLayout profileVehicleChest;

    @BindView(R.id.profile_vehicle_chest_field)
    EditText profileVehicleChestField;

    @BindView(R.id.profile_personal_info_validate_action)
    Button profilePersonalInfoValidateAction;

    private String mSelectedVehicleColor;
    private String mSelectedVehicleTrunk;


    private String selectedVehicleBrand;

    private Vehicle.VehicleType selectedType;

    /**
     * Picker ids passed to buildPickerView. They must stay compile-time constants because they are
     * used as switch case labels.
     */
    private final int positionType = 0;
    private final int positionBrand = 1;
    private final int positionChestVolume = 2;
    private final int positionSeats = 3;
    private final int positionColor = 4;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View onCreateView = super.onCreateView(inflater, container, savedInstanceState);
        // Binds to the view the base class inflated from idLayout. The unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, onCreateView);
        return onCreateView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so the layout id is set before the base class
        // inflates it.
        idLayout = R.layout.fragment_driver_profile_vehicle;
    }

    @Override
    public void onResume() {
        super.onResume();

        getMainActivity().hideToolBar(false);

        getNavigationActivity().setDriverToolbar(Services.dico().getString("dico.driver.parameters.title"));
        getNavigationActivity().enableViews(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reverses the enableViews(true) from onResume.
        getNavigationActivity().enableViews(false);
        unbinder.unbind();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Services.analytics().logEvent("driver_settings_vehicle_display");


        profileCompanyTitle.setText(Services.dico().getString("dico.driver.parameters.vehicle"));


        profileVehiclePlate.setHint(Services.dico().getString("dico.driver.parameters.vehicleLicencePlate"));

        profileVehicleType.setHint(Services.dico().getString("dico.driver.parameters.vehicleType"));

        profileVehicleBrand.setHint(Services.dico().getString("dico.driver.parameters.vehicleBrand"));

        profileVehicleColor.setHint(Services.dico().getString("dico.driver.parameters.vehicleColor"));

        profileVehicleChest.setHint(Services.dico().getString("dico.driver.parameters.vehicleTrunkVolume"));

        profileVehicleSeats.setHint(Services.dico().getString("dico.driver.parameters.vehicleSeatNumber"));

        profileVehiclePlate.setHint(Services.dico().getString("dico.driver.parameters.vehicleLicencePlate"));

        // The user must have a driver with a vehicle. Both are dereferenced here without a check,
        // before the null test further down is reached.
        if (!TextUtils.isEmpty(getUser().driver.vehicle.vehicleLicencePlate)) {
            profileVehiclePlateField.setText(getUser().driver.vehicle.vehicleLicencePlate);

        }

        // Each field is editable only if the config grants account edition to the current session
        // user.
        profileVehiclePlateField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));


        profileVehicleType.setHint(Services.dico().getString("dico.driver.parameters.vehicleType"));

        if (getUser().driver.vehicle.vehicleType != null && !TextUtils.isEmpty(getUser().driver.vehicle.vehicleType.name())) {
            profileVehicleTypeField.setText(getUser().driver.vehicle.vehicleType.getLocalizedName());
        }

        if (!TextUtils.isEmpty(getUser().driver.vehicle.vehicleBrand)) {

            // The brand key is kept for saving, while the field shows its localized name.
            selectedVehicleBrand = getUser().driver.vehicle.vehicleBrand;

            profileVehicleBrandField.setText(Services.session().getCurrentUser().driver.vehicle.getVehicleBrandLocalizedName());
        }

        profileVehicleColor.setHint(Services.dico().getString("dico.driver.parameters.vehicleColor"));

        // The field acts as a picker button. Focus is cleared and the keyboard hidden, so a later
        // tap can gain focus again and reopen the dialog.
        profileVehicleColorField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    profileVehicleColorField.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(profileVehicleColorField.getWindowToken(), 0);

                    buildPickerView(positionColor);
                }
            }
        });

        profileVehicleColorField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));

        if (getUser().driver != null && getUser().driver.vehicle != null) {
            profileVehicleColorField.setText(getUser().driver.vehicle.getVehicleColorLocalizedName());

            // The color key is kept for saving, while the field shows its localized name.
            mSelectedVehicleColor = getUser().driver.vehicle.vehicleColor;
        }


        if (!TextUtils.isEmpty(getUser().driver.vehicle.vehicleTrunkVolume)){
            // The trunk key is kept for saving, while the field shows its label.
            mSelectedVehicleTrunk = getUser().driver.vehicle.vehicleTrunkVolume;
            profileVehicleChestField.setText(Services.dico().getVehicleTrunks().get(mSelectedVehicleTrunk));

        }

        if (getUser().driver.vehicle.vehicleSeatNumber != null) {
            profileVehicleSeatsField.setText(String.valueOf(getUser().driver.vehicle.vehicleSeatNumber));
        }

        profileVehicleType.setHint(Services.dico().getString("dico.driver.parameters.vehicleType"));

        profileVehicleTypeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    profileVehicleTypeField.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(profileVehicleTypeField.getWindowToken(), 0);

                    buildPickerView(positionType);
                }
            }
        });

        profileVehicleTypeField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));

        profileVehicleBrand.setHint(Services.dico().getString("dico.driver.parameters.vehicleBrand"));

        profileVehicleBrandField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    profileVehicleBrandField.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(profileVehicleBrandField.getWindowToken(), 0);

                    buildPickerView(positionBrand);
                }
            }
        });


        profileVehicleBrandField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));

        profileVehicleChest.setHint(Services.dico().getString("dico.driver.parameters.vehicleTrunkVolume"));

        profileVehicleChestField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    profileVehicleChestField.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(profileVehicleChestField.getWindowToken(), 0);

                    buildPickerView(positionChestVolume);
                }
            }
        });

        profileVehicleChestField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));

        profileVehicleSeats.setHint(Services.dico().getString("dico.driver.parameters.vehicleSeatNumber"));

        profileVehicleSeatsField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    profileVehicleSeatsField.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(profileVehicleSeatsField.getWindowToken(), 0);

                    buildPickerView(positionSeats);
                }
            }
        });

        profileVehicleSeatsField.setEnabled(Services.config().hasDriverFeatureAccountEdition(Services.session().getCurrentUser()));

        profilePersonalInfoValidateAction.setText(Services.dico().getString("dico.common.navigation.save"));
        profilePersonalInfoValidateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All values are written onto getUser()'s vehicle before the request, so they stay
                // changed there even if the update fails.
                getUser().driver.vehicle.vehicleLicencePlate = profileVehiclePlateField.getText().toString();
                if (selectedType != null) {
                    // The type is replaced only when it was picked in this session.
                    getUser().driver.vehicle.vehicleType = selectedType;
                }
                // Brand and color always take the selected keys, which are null if the vehicle had
                // none and nothing was picked.
                getUser().driver.vehicle.vehicleBrand = selectedVehicleBrand;

                getUser().driver.vehicle.vehicleColor = mSelectedVehicleColor;

                getUser().driver.vehicle.vehicleTrunkVolume = mSelectedVehicleTrunk;

                if (!TextUtils.isEmpty(profileVehicleSeatsField.getText().toString())){
                    // Empty seat text leaves the old number. Other text is parsed with
                    // Integer.valueOf, which throws on non-numeric input.
                    getUser().driver.vehicle.vehicleSeatNumber = Integer.valueOf(profileVehicleSeatsField.getText().toString());
                }
                updateUser();
            }
        });
        // Evaluated once here. A later change in field visibility or enablement does not update
        // the button.
        profilePersonalInfoValidateAction.setEnabled(isFormEnabled());

        profilePersonalInfoValidateAction.setBackground(getDrawable(isFormEnabled() ? R.drawable.mandarine_corail_gradient : R.drawable.button_grey_bg));


    }


    private void updateUser() {


        Call<Document<User>> callUserUpdate = Services.api().userUpdate(getUser().getId(), getUser());

        callUserUpdate.enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(Call<Document<User>> call, Response<Document<User>> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    // Leaves the screen only on success. Other outcomes are left to MyCallback.
                    getNavigationActivity().onBackPressed();
                }
            }
        });

    }


    /**
     * True when at least one visible field can be edited. The brand field is not part of this
     * check.
     */
    private boolean isFormEnabled() {
        return (profileVehicleType.getVisibility() == View.VISIBLE && profileVehicleTypeField.isEnabled()) ||
                (profileVehicleSeats.getVisibility() == View.VISIBLE && profileVehicleSeatsField.isEnabled()) ||
                (profileVehicleChest.getVisibility() == View.VISIBLE && profileVehicleChestField.isEnabled()) ||
                (profileVehicleColor.getVisibility() == View.VISIBLE && profileVehicleColorField.isEnabled()) ||
                (profileVehiclePlate.getVisibility() == View.VISIBLE && profileVehiclePlateField.isEnabled());

    }

    // Shows a single-choice dialog for the given field, preselecting its current value.
    private void buildPickerView(int from) {
        // Each case builds parallel label and value arrays and preselects the entry whose label
        // equals the field text, or the first entry if none matches. The chosen index is mapped
        // back through the same position.
        final CharSequence[] items;
        final Object[] values;
        int selectedValuePosition;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (from) {
            case positionType:
                builder.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));
                values = Services.config().getVehicleSamples().toArray();
                items = new CharSequence[values.length];
                for (int i = 0; i < values.length; i++) {
                    items[i] = ((Vehicle.VehicleType) values[i]).getLocalizedName();
                }
                List<CharSequence> itemsTypes = Arrays.asList(items);

                // Matching is done on localized labels. An unmatched text preselects entry 0, but
                // nothing is stored until an entry is tapped.
                selectedValuePosition = itemsTypes.indexOf((profileVehicleTypeField.getText().toString()));

                builder.setSingleChoiceItems(items, selectedValuePosition != -1 ? selectedValuePosition : 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedType = (Vehicle.VehicleType) values[which];
                        profileVehicleTypeField.setText(((Vehicle.VehicleType) values[which]).getLocalizedName());
                        dialog.dismiss();
                    }
                });
                builder.create().show();


                break;
            case positionBrand:

                builder.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));
                builder.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));
                List<String> brandsNames = new ArrayList<String>();

                // Labels come from the dico carBrands map, looked up by config brand key, and are
                // built in carBrands order. That order is what lets carBrands[which] map back to
                // the key. A key missing from the map gives a null label.
                for (String brand : Services.config().driver.carBrands) {
                    brandsNames.add((String) ((LinkedHashMap) Services.dico().get("dico.common.lists.carBrands")).get(brand));
                }
                items = new CharSequence[brandsNames.size()];
                for (int i = 0; i < brandsNames.size(); i++) {
                    items[i] = brandsNames.get(i);
                }
                itemsTypes = Arrays.asList(items);

                selectedValuePosition = itemsTypes.indexOf((profileVehicleBrandField.getText().toString()));

                builder.setSingleChoiceItems(items, selectedValuePosition != -1 ? selectedValuePosition : 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        profileVehicleBrandField.setText(items[which]);

                        selectedVehicleBrand = Services.config().driver.carBrands[which];

                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;

            case positionChestVolume:
                // Chest volume

                builder.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));
                // The map's values are listed; the picked label becomes the field text and its key
                // is saved.
                values = ((LinkedHashMap) Services.dico().get("dico.common.lists.trunkVolumes")).values().toArray();

                items = new CharSequence[values.length];
                for (int i = 0; i < values.length; i++) {
                    items[i] = (CharSequence) values[i];
                }
                itemsTypes = Arrays.asList(items);

                selectedValuePosition = itemsTypes.indexOf((profileVehicleChestField.getText().toString()));

                builder.setSingleChoiceItems(items, selectedValuePosition != -1 ? selectedValuePosition : 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        profileVehicleChestField.setText(items[which]);
                        mSelectedVehicleTrunk = (String) Services.dico().getVehicleTrunkKeys().toArray()[which];

                        dialog.dismiss();
                    }
                });
                builder.create().show();

                break;

            case positionSeats:
                // Seat number

                builder.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));

                int[] seats = Services.config().runRequests.seatNumbers;
                items = new CharSequence[seats.length];
                for (int i = 0; i < seats.length; i++) {
                    // Seat numbers are shown as decimal strings so the save step can parse them
                    // back. For example, 4 becomes "4".
                    items[i] = seats[i] + "";
                }
                itemsTypes = Arrays.asList(items);

                selectedValuePosition = itemsTypes.indexOf((profileVehicleSeatsField.getText().toString()));

                builder.setSingleChoiceItems(items, selectedValuePosition != -1 ? selectedValuePosition : 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        profileVehicleSeatsField.setText(items[which]);

                        dialog.dismiss();
                    }
                });
                builder.create().show();

                break;
            case positionColor:

                builder.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));
                values = Services.dico().getVehicleColors().values().toArray();

                items = new CharSequence[values.length];
                for (int i = 0; i < values.length; i++) {
                    items[i] = (CharSequence) values[i];
                }
                itemsTypes = Arrays.asList(items);

                selectedValuePosition = itemsTypes.indexOf((profileVehicleColorField.getText().toString()));

                builder.setSingleChoiceItems(items, selectedValuePosition != -1 ? selectedValuePosition : 0, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The key is taken by position, so getVehicleColorsKeys() must iterate in
                        // the same order as getVehicleColors().values(). For example, the third
                        // label maps to the third key.
                        mSelectedVehicleColor = (String) Services.dico().getVehicleColorsKeys().toArray()[which];

                        profileVehicleColorField.setText(items[which]);

                        dialog.dismiss();
                    }
                });
                builder.create().show();

        }
    }
}
