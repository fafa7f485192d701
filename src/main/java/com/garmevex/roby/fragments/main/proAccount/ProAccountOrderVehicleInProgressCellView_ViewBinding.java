/*
 * Binds the eight view fields of the in-progress cell to the children of its layout and clears
 * them on unbind. All lookups run in the constructor, so a missing id or wrong view type fails at
 * construction rather than later, when configureView uses the field. unbind may be called only
 * once; the target reference is dropped before the fields are nulled.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class ProAccountOrderVehicleInProgressCellView_ViewBinding implements Unbinder {
  private ProAccountOrderVehicleInProgressCellView target;

  public ProAccountOrderVehicleInProgressCellView_ViewBinding(
      ProAccountOrderVehicleInProgressCellView target) {
    // The cell is its own source, searched for the child views.
    this(target, target);
  }

  public ProAccountOrderVehicleInProgressCellView_ViewBinding(
      ProAccountOrderVehicleInProgressCellView target, View source) {
    this.target = target;

    target.vehicleInfoLabel = Utils.findRequiredViewAsType(source, R.id.vehicle_info_label, "field 'vehicleInfoLabel'", TextView.class);
    target.containerView = Utils.findRequiredViewAsType(source, R.id.container_view, "field 'containerView'", RelativeLayout.class);
    target.runDestinationLabel = Utils.findRequiredViewAsType(source, R.id.run_destination_label, "field 'runDestinationLabel'", TextView.class);
    target.desiredPickupDateLabel = Utils.findRequiredViewAsType(source, R.id.desired_pickup_date_label, "field 'desiredPickupDateLabel'", TextView.class);
    target.driverInfoLabel = Utils.findRequiredViewAsType(source, R.id.driver_info_label, "field 'driverInfoLabel'", TextView.class);
    // The plain lookup is used because this field is typed as View, so no class check is needed.
    target.leftStatusView = Utils.findRequiredView(source, R.id.left_status_view, "field 'leftStatusView'");
    target.statusLabel = Utils.findRequiredViewAsType(source, R.id.status_label, "field 'statusLabel'", TextView.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'deleteButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ProAccountOrderVehicleInProgressCellView target = this.target;
    // A second call sees null here and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any call to configureView on the cell dereferences null fields, so unbind
    // belongs after the cell is no longer configured.
    target.vehicleInfoLabel = null;
    target.containerView = null;
    target.runDestinationLabel = null;
    target.desiredPickupDateLabel = null;
    target.driverInfoLabel = null;
    target.leftStatusView = null;
    target.statusLabel = null;
    target.deleteButton = null;
  }
}
