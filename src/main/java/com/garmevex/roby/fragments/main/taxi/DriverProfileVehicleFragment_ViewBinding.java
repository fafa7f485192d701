/*
 * Binds the vehicle-profile views of DriverProfileVehicleFragment to its fields and later clears
 * them, as a ButterKnife Unbinder. The constructor looks up fourteen views in the given root view
 * and stores each one in the fragment. unbind nulls the same fields, so the fragment holds no
 * views once its layout is torn down. The views are six input pairs (an EditText and the
 * TextInputLayout that wraps it), plus one title and one button.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class DriverProfileVehicleFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled. unbind sets this to null, which marks the binding as spent.
   */
  private DriverProfileVehicleFragment target;

  /**
   * source must be the inflated layout that holds every listed id. findRequiredViewAsType throws
   * if an id is absent or the view has a different type. A layout change that drops or retypes one
   * of these views therefore fails here, at binding time, rather than later with a null field. The
   * quoted names only label that error.
   */
  public DriverProfileVehicleFragment_ViewBinding(DriverProfileVehicleFragment target,
      View source) {
    this.target = target;

    target.profileCompanyTitle = Utils.findRequiredViewAsType(source, R.id.profile_company_title, "field 'profileCompanyTitle'", TextView.class);
    target.profileVehiclePlateField = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_plate_field, "field 'profileVehiclePlateField'", EditText.class);
    target.profileVehiclePlate = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_plate, "field 'profileVehiclePlate'", TextInputLayout.class);
    target.profileVehicleTypeField = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_type_field, "field 'profileVehicleTypeField'", EditText.class);
    target.profileVehicleType = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_type, "field 'profileVehicleType'", TextInputLayout.class);
    target.profileVehicleBrandField = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_brand_field, "field 'profileVehicleBrandField'", EditText.class);
    target.profileVehicleBrand = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_brand, "field 'profileVehicleBrand'", TextInputLayout.class);
    target.profileVehicleColorField = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_color_field, "field 'profileVehicleColorField'", EditText.class);
    target.profileVehicleColor = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_color, "field 'profileVehicleColor'", TextInputLayout.class);
    target.profileVehicleChestField = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_chest_field, "field 'profileVehicleChestField'", EditText.class);
    target.profileVehicleChest = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_chest, "field 'profileVehicleChest'", TextInputLayout.class);
    target.profileVehicleSeatsField = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_seats_field, "field 'profileVehicleSeatsField'", EditText.class);
    target.profileVehicleSeats = Utils.findRequiredViewAsType(source, R.id.profile_vehicle_seats, "field 'profileVehicleSeats'", TextInputLayout.class);
    target.profilePersonalInfoValidateAction = Utils.findRequiredViewAsType(source, R.id.profile_personal_info_validate_action, "field 'profilePersonalInfoValidateAction'", Button.class);
  }

  @Override
  public void unbind() {
    // The field is read into a local and cleared before the views are nulled, so a second call
    // throws instead of running again.
    DriverProfileVehicleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so the fragment keeps no references to views after
    // its view is destroyed.
    target.profileCompanyTitle = null;
    target.profileVehiclePlateField = null;
    target.profileVehiclePlate = null;
    target.profileVehicleTypeField = null;
    target.profileVehicleType = null;
    target.profileVehicleBrandField = null;
    target.profileVehicleBrand = null;
    target.profileVehicleColorField = null;
    target.profileVehicleColor = null;
    target.profileVehicleChestField = null;
    target.profileVehicleChest = null;
    target.profileVehicleSeatsField = null;
    target.profileVehicleSeats = null;
    target.profilePersonalInfoValidateAction = null;
  }
}
