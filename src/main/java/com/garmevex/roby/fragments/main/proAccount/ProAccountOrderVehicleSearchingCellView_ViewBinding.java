/*
 * Binds the eight view fields of the searching cell, including the progress indicator and the
 * right-hand container, to the children of its inflated layout, and nulls them in unbind. All
 * lookups are done in the constructor, so a layout missing any of these ids fails at construction.
 * unbind is one-shot: it copies and clears its target reference before nulling the fields, and a
 * second call throws.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class ProAccountOrderVehicleSearchingCellView_ViewBinding implements Unbinder {
  private ProAccountOrderVehicleSearchingCellView target;

  public ProAccountOrderVehicleSearchingCellView_ViewBinding(
      ProAccountOrderVehicleSearchingCellView target) {
    // Using the cell as the source means the ids are searched among the cell's own children.
    this(target, target);
  }

  public ProAccountOrderVehicleSearchingCellView_ViewBinding(
      ProAccountOrderVehicleSearchingCellView target, View source) {
    this.target = target;

    // Each lookup checks both the id and the view class; for example, activity_indicator must be a
    // ProgressBar and right_container a LinearLayout, or an exception names the quoted field.
    target.searchingLabel = Utils.findRequiredViewAsType(source, R.id.searching_label, "field 'searchingLabel'", TextView.class);
    target.activityIndicator = Utils.findRequiredViewAsType(source, R.id.activity_indicator, "field 'activityIndicator'", ProgressBar.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'deleteButton'", ImageButton.class);
    target.containerView = Utils.findRequiredViewAsType(source, R.id.container_view, "field 'containerView'", RelativeLayout.class);
    target.runDestinationLabel = Utils.findRequiredViewAsType(source, R.id.run_destination_label, "field 'runDestinationLabel'", TextView.class);
    target.rightContainer = Utils.findRequiredViewAsType(source, R.id.right_container, "field 'rightContainer'", LinearLayout.class);
    target.desiredPickupDateLabel = Utils.findRequiredViewAsType(source, R.id.desired_pickup_date_label, "field 'desiredPickupDateLabel'", TextView.class);
    target.vehicleInfoLabel = Utils.findRequiredViewAsType(source, R.id.vehicle_info_label, "field 'vehicleInfoLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ProAccountOrderVehicleSearchingCellView target = this.target;
    // Reached when unbind runs twice, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are nulled, configureView must not be called on the cell, since it dereferences
    // these fields.
    target.searchingLabel = null;
    target.activityIndicator = null;
    target.deleteButton = null;
    target.containerView = null;
    target.runDestinationLabel = null;
    target.rightContainer = null;
    target.desiredPickupDateLabel = null;
    target.vehicleInfoLabel = null;
  }
}
