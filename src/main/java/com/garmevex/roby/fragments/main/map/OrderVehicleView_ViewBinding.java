/*
 * Looks up the picker, main container and description text of an OrderVehicleView by resource id,
 * checks their types, and assigns them to the target's fields. unbind later nulls them. The
 * lookups fail on a missing or mistyped view, and unbind works only once, after which it throws.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class OrderVehicleView_ViewBinding implements Unbinder {
  private OrderVehicleView target;

  public OrderVehicleView_ViewBinding(OrderVehicleView target) {
    // The target's own view tree is the source searched for the ids.
    this(target, target);
  }

  public OrderVehicleView_ViewBinding(OrderVehicleView target, View source) {
    this.target = target;

    target.itemPicker = Utils.findRequiredViewAsType(source, R.id.picker, "field 'itemPicker'", DiscreteScrollView.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", LinearLayout.class);
    target.vehicleDescription = Utils.findRequiredViewAsType(source, R.id.vehicle_description, "field 'vehicleDescription'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    OrderVehicleView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any repeated unbind throw instead of nulling the fields a
    // second time.
    this.target = null;

    target.itemPicker = null;
    target.mainContainer = null;
    target.vehicleDescription = null;
  }
}
