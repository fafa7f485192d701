/*
 * Runs the second vehicle step of driver registration: the driver picks a vehicle brand, trunk
 * volume and seat count. Each field is pre-filled from the current user's vehicle and works as a
 * picker, opening a single-choice dialog on focus instead of taking typed text. The chosen
 * dictionary keys and seat number are kept in the mSelected fields, separate from the labels
 * shown. On submit, check validates the fields the config marks required. saveAndNext then writes
 * the selections into the user, sends a user update, and on a response with a body stores the
 * returned user and moves to DriverServicesFragment.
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
import com.garmevex.roby.fragments.main.taxi.DriverServicesFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.User;
import com.garmevex.roby.service.api.model.Vehicle;
import com.garmevex.roby.tools.webservice.MyCallback;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import moe.banana.jsonapi2.Document;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Uses BaseFragment helpers such as getUser, getConnexionActivity, getColor$ and navConnection,
 * and sets the inherited idLayout.
 */
public class DriverRegisterVehicleSecondFragment extends BaseFragment {

    /**
     * The unbinder.
     */
    Unbinder unbinder;

    /**
     * The sign in text info.
     */
    @BindView(R.id.signin_text_info)
    TextView signinTextInfo;

    /**
     * The register driver vehicle model.
     */
    @BindView(R.id.register_driver_vehicle_model)
    AppCompatEditText registerDriverVehicleModel;

    /**
     * The register driver vehicle model input.
     */
    @BindView(R.id.register_driver_vehicle_model_input)
    TextInputLayout registerDriverVehicleModelInput;

    /**
     * The register driver vehicle trunk.
     */
    @BindView(R.id.register_driver_vehicle_trunk)
    AppCompatEditText registerDriverVehicleTrunk;

    /**
     * The register driver vehicle trunk input.
     */
    @BindView(R.id.register_driver_vehicle_trunk_input)
    TextInputLayout registerDriverVehicleTrunkInput;

    /**
     * The register driver vehicle seats.
     */
    @BindView(R.id.register_driver_vehicle_seats)
    AppCompatEditText registerDriverVehicleSeats;

    /**
     * The register driver vehicle seats input.
     */
    @BindView(R.id.register_driver_vehicle_seats_input)
    TextInputLayout registerDriverVehicleSeatsInput;

    /**
     * The signin button.
     */
    @BindView(R.id.signin_button)
    Button signinButton;

    /**
     * The bottom panel.
     */
    @BindView(R.id.bottom_panel)
    RelativeLayout bottomPanel;

    /**
     * The main container.
     */
    @BindView(R.id.main_container)
    RelativeLayout mainContainer;

    /**
     * The m selected seats.
     */
    private int mSelectedSeats;

    /**
     * The m selected vehicle brand.
     */
    private String mSelectedVehicleBrand;

    /**
     * The m selected vehicle trunk.
     */
    private String mSelectedVehicleTrunk;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the hosting connection activity as in a new connection before any view exists. The
        // layout id is assigned here in onCreate, which the fragment lifecycle runs before
        // onCreateView.
        getConnexionActivity().newConnexion = true;
        idLayout = R.layout.fragment_taxi_register_vehicle_second;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The Unbinder is stored so onDestroyView can clear the view fields. Without this bind
        // every annotated field would stay null, and onViewCreated would fail on its first view
        // access.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. The Unbinder throws if unbind is called twice, so this
        // must run exactly once per bind.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getConnexionActivity().setDriverToolbar(true, 12);

        this.mainContainer.setBackgroundColor(getColor$(R.color.driver_common_background));

        // All three fields get white text and tint to stand out on the driver background set just
        // above.
        setDriverUI(this.registerDriverVehicleModelInput, this.registerDriverVehicleModel);
        setDriverUI(this.registerDriverVehicleTrunkInput, this.registerDriverVehicleTrunk);
        setDriverUI(this.registerDriverVehicleSeatsInput, this.registerDriverVehicleSeats);

        // GONE removes a hidden field from the layout entirely, so it takes no space.
        if (Services.config().isDriverFieldHidden("vehicleBrand")) {
            this.registerDriverVehicleModelInput.setVisibility(View.GONE);
        }

        if (Services.config().isDriverFieldHidden("vehicleTrunkVolume")) {
            this.registerDriverVehicleTrunkInput.setVisibility(View.GONE);
        }

        if (Services.config().isDriverFieldHidden("vehicleSeatNumber")) {
            this.registerDriverVehicleSeatsInput.setVisibility(View.GONE);
        }

        // Each hint is the dictionary label plus an asterisk only when the config marks the field
        // required. For example, label "Brand" gives "Brand*" when required and "Brand" otherwise.
        this.registerDriverVehicleModelInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step8.vehicleBrand.label") + (Services.config().isDriverFieldRequired("vehicleBrand") ? "*" : ""));
        this.registerDriverVehicleTrunkInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step8.vehicleTrunkVolume.label") + (Services.config().isDriverFieldRequired("vehicleTrunkVolume") ? "*" : ""));
        this.registerDriverVehicleSeatsInput.setHint(Services.dico().getString("dico.authentication.driverRegistration.step8.vehicleSeatNumber.label") + (Services.config().isDriverFieldRequired("vehicleSeatNumber") ? "*" : ""));

        this.signinButton.setText(Services.dico().getString("dico.authentication.driverRegistration.step7.submit"));

        // Pre-fills from the current user's vehicle so a returning driver sees earlier choices.
        // Each mSelected field is set together with its text, so saveAndNext sends the stored
        // values even if no dialog is ever opened.
        if (getUser() != null) {

            if (getUser().driver != null && getUser().driver.vehicle != null) {
                // The raw brand key is kept for saving while the field shows its localized name.
                this.mSelectedVehicleBrand = getUser().driver.vehicle.vehicleBrand;
                this.registerDriverVehicleModel.setText(getUser().driver.vehicle.getVehicleBrandLocalizedName());
            }

            if (getUser().driver != null && getUser().driver.vehicle != null && getUser().driver.vehicle.vehicleTrunkVolume != null) {
                this.mSelectedVehicleTrunk = getUser().driver.vehicle.vehicleTrunkVolume;
                // The field shows the dictionary label for the stored trunk key, while
                // mSelectedVehicleTrunk keeps the key itself.
                this.registerDriverVehicleTrunk.setText(Services.dico().getVehicleTrunks().get(getUser().driver.vehicle.vehicleTrunkVolume));
            }

            // A seat number of null or 0 leaves the field empty and mSelectedSeats at its default
            // 0. For 4, the field shows "4" and mSelectedSeats becomes 4.
            if (getUser().driver != null && getUser().driver.vehicle != null && getUser().driver.vehicle.vehicleSeatNumber != null && getUser().driver.vehicle.vehicleSeatNumber > 0) {
                this.mSelectedSeats = getUser().driver.vehicle.vehicleSeatNumber;
                this.registerDriverVehicleSeats.setText(getUser().driver.vehicle.vehicleSeatNumber + "");
            }
        }

        // Gaining focus opens a single-choice dialog, and focus is dropped right after, so the
        // soft keyboard never stays up for typing.
        this.registerDriverVehicleModel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));
                    alert.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));

                    // The labels come from the car brands dictionary map in insertion order, which
                    // LinkedHashMap preserves. The cast fails if that entry is not such a map.
                    final Object[] vehicleBrands = ((LinkedHashMap<String, String>) Services.dico().get("dico.common.lists.carBrands")).values().toArray();
                    final CharSequence[] charSequenceItems = new CharSequence[vehicleBrands.length];
                    for (int i = 0; i < vehicleBrands.length; i++) {
                        charSequenceItems[i] = (CharSequence) vehicleBrands[i];
                    }
                    final List<CharSequence> list = Arrays.asList(charSequenceItems);

                    // The current text is matched against the labels to preselect it. With no
                    // match, such as an empty field, the first item is highlighted, and nothing is
                    // stored until the user taps an item.
                    final int index = list.indexOf(registerDriverVehicleModel.getText().toString());
                    alert.setSingleChoiceItems(charSequenceItems, index != -1 ? index : 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            registerDriverVehicleModel.setText(list.get(which));
                            // The key is taken by position from getVehicleBrandKeys, so those keys
                            // must be in the same order as the labels above. Tapping the third
                            // label stores the third key.
                            mSelectedVehicleBrand = (String) Services.dico().getVehicleBrandKeys().toArray()[which];
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
                // Runs on both focus gain and loss. Clearing focus here fires this listener again
                // with hasFocus false, which only repeats the clear and the keyboard hide.
                registerDriverVehicleModel.clearFocus();
                Application.hideKeyboard(getActivity());
            }
        });

        this.registerDriverVehicleTrunk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));
                    alert.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));

                    // Same picker pattern as the brand field, built from the trunk volumes map;
                    // despite its name, this array holds trunk labels.
                    final Object[] vehicleBrands = ((LinkedHashMap<String, String>) Services.dico().get("dico.common.lists.trunkVolumes")).values().toArray();
                    final CharSequence[] charSequenceItems = new CharSequence[vehicleBrands.length];
                    for (int i = 0; i < vehicleBrands.length; i++) {
                        charSequenceItems[i] = (CharSequence) vehicleBrands[i];
                    }
                    final List<CharSequence> list = Arrays.asList(charSequenceItems);

                    final int index = list.indexOf(registerDriverVehicleTrunk.getText().toString());
                    alert.setSingleChoiceItems(charSequenceItems, index != -1 ? index : 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            registerDriverVehicleTrunk.setText(list.get(which));
                            // As with brands, the key is taken by position, so getVehicleTrunkKeys
                            // must list keys in the same order as the trunk labels.
                            mSelectedVehicleTrunk = (String) Services.dico().getVehicleTrunkKeys().toArray()[which];
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
                registerDriverVehicleTrunk.clearFocus();
                Application.hideKeyboard(getActivity());
            }
        });

        this.registerDriverVehicleSeats.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
                if (hasFocus) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));
                    alert.setTitle(Services.dico().getString("dico.driver.parameters.vehicle"));

                    // Choices come from the configured seat numbers rather than the dictionary,
                    // each turned into text. For example, {2, 4, 7} gives "2", "4" and "7", and a
                    // field showing "4" preselects index 1.
                    final int[] seatNumbers = Services.config().runRequests.seatNumbers;
                    final CharSequence[] charSequenceItems = new CharSequence[seatNumbers.length];
                    for (int i = 0; i < seatNumbers.length; i++) {
                        charSequenceItems[i] = seatNumbers[i] + "";
                    }
                    final List<CharSequence> list = Arrays.asList(charSequenceItems);

                    final int index = list.indexOf(registerDriverVehicleSeats.getText().toString());
                    alert.setSingleChoiceItems(charSequenceItems, index != -1 ? index : 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            registerDriverVehicleSeats.setText(list.get(which));
                            // Parsing the chosen label back gives the int stored for saving, so
                            // choosing "7" sets mSelectedSeats to 7.
                            mSelectedSeats = Integer.parseInt(list.get(which).toString());
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
                registerDriverVehicleSeats.clearFocus();
                Application.hideKeyboard(getActivity());
            }
        });

        this.signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Nothing is sent unless check passes, and check shows the first failing field's
                // error on its input.
                if (check()) {
                    saveAndNext();
                }
            }
        });
    }

    /**
     * Check.
     *
     * @return true, if successful
     */
    private boolean check() {

        // Errors from an earlier attempt are cleared first, so only the field failing now shows
        // one.
        this.registerDriverVehicleSeatsInput.setError(null);
        this.registerDriverVehicleTrunkInput.setError(null);
        this.registerDriverVehicleModelInput.setError(null);

        // Fields are checked in the order brand, seats, trunk, and the method returns at the first
        // failure, so at most one error appears. Text of only spaces counts as empty because of
        // trim. Only the shown text is tested, not the stored key.
        if (Services.config().isDriverFieldRequired("vehicleBrand") && TextUtils.isEmpty(this.registerDriverVehicleModel.getText().toString().trim())) {
            this.registerDriverVehicleModelInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step8.vehicleBrand.errors.missingParameter"));
            return false;
        }

        if (Services.config().isDriverFieldRequired("vehicleSeatNumber") && TextUtils.isEmpty(this.registerDriverVehicleSeats.getText().toString().trim())) {
            this.registerDriverVehicleSeatsInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step8.vehicleSeatNumber.errors.missingParameter"));
            return false;
        }

        if (Services.config().isDriverFieldRequired("vehicleTrunkVolume") && TextUtils.isEmpty(this.registerDriverVehicleTrunk.getText().toString().trim())) {
            this.registerDriverVehicleTrunkInput.setError(Services.dico().getString("dico.authentication.driverRegistration.step8.vehicleTrunkVolume.errors.missingParameter"));
            return false;
        }
        return true;
    }

    /**
     * Save and next.
     */
    private void saveAndNext() {

        // Hides the keyboard before the request is sent.
        Application.hideKeyboard(getActivity());

        // Requires getUser().driver to be set. A driver without a vehicle gets a new one so the
        // three values below have somewhere to go.
        if (getUser().driver.vehicle == null) {
            getUser().driver.vehicle = new Vehicle();
        }

        // The stored keys are written, not the displayed labels. Values never loaded or picked go
        // out as null for brand and trunk and as 0 for seats.
        getUser().driver.vehicle.vehicleBrand = this.mSelectedVehicleBrand;
        getUser().driver.vehicle.vehicleTrunkVolume = this.mSelectedVehicleTrunk;
        getUser().driver.vehicle.vehicleSeatNumber = this.mSelectedSeats;

        // Sends the whole user with its edited vehicle asynchronously; the fragment moves on only
        // from this callback.
        Services.api().userUpdate(getUser().getId(), getUser()).enqueue(new MyCallback<Document<User>>(getActivity()) {
            @Override
            public void onResponse(final Call<Document<User>> call, final Response<Document<User>> response) {
                super.onResponse(call, response);
                // Only a response with a body replaces the session user with the server's copy and
                // opens DriverServicesFragment; otherwise the driver stays on this step.
                if (response.body() != null) {
                    Services.session().setCurrentUser(response.body().get());
                    navConnection(new DriverServicesFragment());
                }
            }
        });
    }

    /**
     * Sets the driver ui.
     *
     * @param layout    the layout
     * @param component the component
     */
    private void setDriverUI(final TextInputLayout layout, final AppCompatEditText component) {
        // Gives one labelled field the driver look: a hint style on the layout, plus white text,
        // selection highlight and underline tint on the edit text.
        layout.setHintTextAppearance(R.style.Item);
        component.setTextColor(getColor$(R.color.white));
        component.setHighlightColor(getColor$(R.color.white));
        component.setSupportBackgroundTintList(ColorStateList.valueOf(getColor$(R.color.white)));
    }
}
