/*
 * Connects a DriverRegisterVehicleSecondFragment to the views of its inflated layout and
 * disconnects it later. The constructor finds ten views by id inside source and stores each in the
 * fragment field of the same name. unbind clears those ten fields and the stored target. The
 * fragment's ButterKnife.bind call produces this binder, and the Unbinder it keeps is what
 * onDestroyView calls.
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

public class DriverRegisterVehicleSecondFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; it becomes null after unbind, which marks the bindings as cleared.
   */
  private DriverRegisterVehicleSecondFragment target;

  public DriverRegisterVehicleSecondFragment_ViewBinding(DriverRegisterVehicleSecondFragment target,
      View source) {
    this.target = target;

    // A missing id or a view of another class makes the required lookup throw with the quoted
    // field name, so the layout must contain all ten ids.
    target.signinTextInfo = Utils.findRequiredViewAsType(source, R.id.signin_text_info, "field 'signinTextInfo'", TextView.class);
    // Here the model field is a plain AppCompatEditText, matching the field type declared in this
    // fragment.
    target.registerDriverVehicleModel = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_model, "field 'registerDriverVehicleModel'", AppCompatEditText.class);
    target.registerDriverVehicleModelInput = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_model_input, "field 'registerDriverVehicleModelInput'", TextInputLayout.class);
    target.registerDriverVehicleTrunk = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_trunk, "field 'registerDriverVehicleTrunk'", AppCompatEditText.class);
    target.registerDriverVehicleTrunkInput = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_trunk_input, "field 'registerDriverVehicleTrunkInput'", TextInputLayout.class);
    target.registerDriverVehicleSeats = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_seats, "field 'registerDriverVehicleSeats'", AppCompatEditText.class);
    target.registerDriverVehicleSeatsInput = Utils.findRequiredViewAsType(source, R.id.register_driver_vehicle_seats_input, "field 'registerDriverVehicleSeatsInput'", TextInputLayout.class);
    target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DriverRegisterVehicleSecondFragment target = this.target;
    // A second unbind throws instead of doing nothing, so unbind must not run twice for one bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops references to the destroyed view tree; the fragment must not use
    // these fields until it is bound again.
    target.signinTextInfo = null;
    target.registerDriverVehicleModel = null;
    target.registerDriverVehicleModelInput = null;
    target.registerDriverVehicleTrunk = null;
    target.registerDriverVehicleTrunkInput = null;
    target.registerDriverVehicleSeats = null;
    target.registerDriverVehicleSeatsInput = null;
    target.signinButton = null;
    target.bottomPanel = null;
    target.mainContainer = null;
  }
}
