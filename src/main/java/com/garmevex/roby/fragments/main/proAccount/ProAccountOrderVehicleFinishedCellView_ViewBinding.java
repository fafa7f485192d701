/*
 * Connects the cell's annotated fields to the views in its inflated layout, and disconnects them
 * again on unbind. The constructor fills all four fields at once. unbind may run only once, since
 * it clears its target and refuses a second call.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class ProAccountOrderVehicleFinishedCellView_ViewBinding implements Unbinder {
  private ProAccountOrderVehicleFinishedCellView target;

  public ProAccountOrderVehicleFinishedCellView_ViewBinding(
      ProAccountOrderVehicleFinishedCellView target) {
    // With no separate source, the cell itself is searched for the child views.
    this(target, target);
  }

  public ProAccountOrderVehicleFinishedCellView_ViewBinding(
      ProAccountOrderVehicleFinishedCellView target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so a layout missing one
    // of these ids breaks construction.
    target.vehicleInfoLabel = Utils.findRequiredViewAsType(source, R.id.vehicle_info_label, "field 'vehicleInfoLabel'", TextView.class);
    target.doneLabel = Utils.findRequiredViewAsType(source, R.id.done_label, "field 'doneLabel'", TextView.class);
    target.containerView = Utils.findRequiredViewAsType(source, R.id.container_view, "field 'containerView'", RelativeLayout.class);
    target.runDestinationLabel = Utils.findRequiredViewAsType(source, R.id.run_destination_label, "field 'runDestinationLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ProAccountOrderVehicleFinishedCellView target = this.target;
    // The local copy keeps the reference after this.target is cleared. A second unbind finds null
    // here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vehicleInfoLabel = null;
    target.doneLabel = null;
    target.containerView = null;
    target.runDestinationLabel = null;
  }
}
