/*
 * Binds the six view fields of the pending cell to the children of its inflated layout and clears
 * them in unbind. The lookups all run in the constructor. unbind is one-shot: it drops its target
 * reference before nulling the fields and throws if called again.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class ProAccountOrderVehiclePendingCellView_ViewBinding implements Unbinder {
  private ProAccountOrderVehiclePendingCellView target;

  public ProAccountOrderVehiclePendingCellView_ViewBinding(
      ProAccountOrderVehiclePendingCellView target) {
    // The cell serves as both the target and the view that is searched.
    this(target, target);
  }

  public ProAccountOrderVehiclePendingCellView_ViewBinding(
      ProAccountOrderVehiclePendingCellView target, View source) {
    this.target = target;

    // Each call throws if the id is missing or the view is not of the given class; the quoted
    // field name appears in that error message.
    target.vehicleNameLabel = Utils.findRequiredViewAsType(source, R.id.vehicle_name_label, "field 'vehicleNameLabel'", TextView.class);
    target.usersImageView = Utils.findRequiredViewAsType(source, R.id.logo_users_imageView, "field 'usersImageView'", ImageView.class);
    target.usersLabel = Utils.findRequiredViewAsType(source, R.id.passengers_text_label, "field 'usersLabel'", TextView.class);
    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'deleteButton'", ImageButton.class);
    target.containerView = Utils.findRequiredViewAsType(source, R.id.container_view, "field 'containerView'", RelativeLayout.class);
    target.runDestinationLabel = Utils.findRequiredViewAsType(source, R.id.run_destination_label, "field 'runDestinationLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ProAccountOrderVehiclePendingCellView target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vehicleNameLabel = null;
    target.usersImageView = null;
    target.usersLabel = null;
    target.deleteButton = null;
    target.containerView = null;
    target.runDestinationLabel = null;
  }
}
