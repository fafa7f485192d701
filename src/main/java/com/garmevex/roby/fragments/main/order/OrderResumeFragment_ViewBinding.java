/*
 * Connects and releases the twelve view fields of OrderResumeFragment. The constructor looks up
 * each id inside the given view, casts it and assigns it to the fragment's field. unbind sets
 * every field back to null so the fragment no longer holds the views, and it can succeed only once
 * per instance.
 */
package com.garmevex.roby.fragments.main.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;

public class OrderResumeFragment_ViewBinding implements Unbinder {
  /**
   * This holds the fragment from construction until unbind; null means the bindings have already
   * been cleared.
   */
  private OrderResumeFragment target;

  public OrderResumeFragment_ViewBinding(OrderResumeFragment target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is missing or the view has a different
    // type, and the quoted field name is used only in that error message.
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.idTicket = Utils.findRequiredViewAsType(source, R.id.id_ticket, "field 'idTicket'", TextView.class);
    target.fromAddress = Utils.findRequiredViewAsType(source, R.id.from_address, "field 'fromAddress'", TextView.class);
    target.fromCity = Utils.findRequiredViewAsType(source, R.id.from_city, "field 'fromCity'", TextView.class);
    target.toAddress = Utils.findRequiredViewAsType(source, R.id.to_address, "field 'toAddress'", TextView.class);
    target.toCity = Utils.findRequiredViewAsType(source, R.id.to_city, "field 'toCity'", TextView.class);
    target.vehicleType = Utils.findRequiredViewAsType(source, R.id.vehicle_type, "field 'vehicleType'", TextView.class);
    target.nbSeats = Utils.findRequiredViewAsType(source, R.id.nb_seats, "field 'nbSeats'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.estimatedDuration = Utils.findRequiredViewAsType(source, R.id.estimated_duration, "field 'estimatedDuration'", TextView.class);
    target.carIcon = Utils.findRequiredViewAsType(source, R.id.car_icon, "field 'carIcon'", ImageView.class);
    target.favoriteImage = Utils.findRequiredViewAsType(source, R.id.favorite_image, "field 'favoriteImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    OrderResumeFragment target = this.target;
    // A second call to unbind fails fast with IllegalStateException instead of silently nulling
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so this instance counts as unbound
    // from this point on.
    this.target = null;

    target.date = null;
    target.idTicket = null;
    target.fromAddress = null;
    target.fromCity = null;
    target.toAddress = null;
    target.toCity = null;
    target.vehicleType = null;
    target.nbSeats = null;
    target.price = null;
    target.estimatedDuration = null;
    target.carIcon = null;
    target.favoriteImage = null;
  }
}
