/*
 * Connects and releases the seven view fields of an OrderVehicleAdapter row holder. The
 * constructor finds each id in the row view and casts it to the declared type. unbind nulls those
 * fields, and it may succeed only once per instance.
 */
package com.garmevex.roby.fragments.main.order;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class OrderVehicleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OrderVehicleAdapter.ViewHolder target;

  public OrderVehicleAdapter$ViewHolder_ViewBinding(OrderVehicleAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Both icons are cast to AppCompatImageView to match their field types; a view of any other
    // class under these ids makes binding throw.
    target.carIcon = Utils.findRequiredViewAsType(source, R.id.car_icon, "field 'carIcon'", AppCompatImageView.class);
    target.carType = Utils.findRequiredViewAsType(source, R.id.car_type, "field 'carType'", TextView.class);
    target.usersIcon = Utils.findRequiredViewAsType(source, R.id.users_icon, "field 'usersIcon'", AppCompatImageView.class);
    target.usersLabel = Utils.findRequiredViewAsType(source, R.id.users_label, "field 'usersLabel'", TextView.class);
    target.pricerangeTitle = Utils.findRequiredViewAsType(source, R.id.price_range_title, "field 'pricerangeTitle'", TextView.class);
    target.pricerangeSubtitle = Utils.findRequiredViewAsType(source, R.id.price_range_subtitle, "field 'pricerangeSubtitle'", TextView.class);
    target.pricerangeLocalSubtitle = Utils.findRequiredViewAsType(source, R.id.price_range_local_subtitle, "field 'pricerangeLocalSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderVehicleAdapter.ViewHolder target = this.target;
    // Calling unbind again after the first time throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carIcon = null;
    target.carType = null;
    target.usersIcon = null;
    target.usersLabel = null;
    target.pricerangeTitle = null;
    target.pricerangeSubtitle = null;
    target.pricerangeLocalSubtitle = null;
  }
}
