/*
 * Butter Knife binding for VehicleTypeView: the constructor fills vehicleImage and vehicleTitle
 * from the source view and unbind nulls them. A missing id or a view of another type makes the
 * lookup throw, and a second unbind throws IllegalStateException.
 */
package com.garmevex.roby.gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class VehicleTypeView_ViewBinding implements Unbinder {
  private VehicleTypeView target;

  public VehicleTypeView_ViewBinding(VehicleTypeView target) {
    this(target, target);
  }

  public VehicleTypeView_ViewBinding(VehicleTypeView target, View source) {
    this.target = target;

    target.vehicleImage = Utils.findRequiredViewAsType(source, R.id.vehicle_image, "field 'vehicleImage'", ImageView.class);
    target.vehicleTitle = Utils.findRequiredViewAsType(source, R.id.vehicle_title, "field 'vehicleTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    VehicleTypeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeated unbind fails fast at the null check.
    this.target = null;

    target.vehicleImage = null;
    target.vehicleTitle = null;
  }
}
