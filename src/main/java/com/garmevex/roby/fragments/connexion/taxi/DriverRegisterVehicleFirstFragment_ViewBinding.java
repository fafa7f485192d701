/*
 * Fills the view fields of a DriverRegisterVehicleFirstFragment from an inflated layout and later
 * empties them again. The constructor looks up each view by resource id inside the given root view
 * and assigns it to the fragment field of the same name. unbind nulls every one of those fields
 * and refuses a second call. The constructor must run before the fragment touches any of these
 * fields, and unbind should follow once the views are gone.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;
import com.garmevex.roby.gui.CustomCompatEditText;

public class DriverRegisterVehicleFirstFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private DriverRegisterVehicleFirstFragment target;

  public DriverRegisterVehicleFirstFragment_ViewBinding(DriverRegisterVehicleFirstFragment target,
      View source) {
    this.target = target;

    // Each lookup uses ButterKnife's required-view helper. It throws an exception naming the
    // quoted field if the id is missing from source or the view is of another class, so a layout
    // lacking any of these ids cannot be bound.
    target.signinTextInfo = Utils.findRequiredViewAsType(source, R.id.signin_text_info, "field 'signinTextInfo'", TextView.class);
    // The model field is typed CustomCompatEditText here, so the view at this id must be that
    // class or a subclass of it.
    target.registerDriverVehicleModel = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_model, "field 'registerDriverVehicleModel'", CustomCompatEditText.class);
    target.registerDriverVehicleModelInput = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_model_input, "field 'registerDriverVehicleModelInput'", TextInputLayout.class);
    target.registerDriverVehicleLicencePlate = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_licence_plate, "field 'registerDriverVehicleLicencePlate'", AppCompatEditText.class);
    target.registerDriverVehicleLicencePlateInput = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_licence_plate_input, "field 'registerDriverVehicleLicencePlateInput'", TextInputLayout.class);
    target.registerDriverVehicleType = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_type, "field 'registerDriverVehicleType'", CustomCompatEditText.class);
    target.registerDriverVehicleTypeInput = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_type_input, "field 'registerDriverVehicleTypeInput'", TextInputLayout.class);
    target.registerDriverVehicleColor = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_color, "field 'registerDriverVehicleColor'", CustomCompatEditText.class);
    target.registerDriverVehicleColorInput = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_color_input, "field 'registerDriverVehicleColorInput'", TextInputLayout.class);
    target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DriverRegisterVehicleFirstFragment target = this.target;
    // Throws instead of silently returning on a second call, because the first call clears target
    // just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared, so the fragment keeps no reference to views
    // of a destroyed layout.
    target.signinTextInfo = null;
    target.registerDriverVehicleModel = null;
    target.registerDriverVehicleModelInput = null;
    target.registerDriverVehicleLicencePlate = null;
    target.registerDriverVehicleLicencePlateInput = null;
    target.registerDriverVehicleType = null;
    target.registerDriverVehicleTypeInput = null;
    target.registerDriverVehicleColor = null;
    target.registerDriverVehicleColorInput = null;
    target.signinButton = null;
    target.bottomPanel = null;
    target.mainContainer = null;
  }
}
