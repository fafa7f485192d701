/*
 * Looks up the 17 view fields of ProAccountOrderFragment in the inflated view by id and assigns
 * them. unbind sets the same 17 back to null and refuses a second call.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.main.map.OrderVehicleView;

public class ProAccountOrderFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; null means the bindings were already cleared.
   */
  private ProAccountOrderFragment target;

  @UiThread
  public ProAccountOrderFragment_ViewBinding(ProAccountOrderFragment target, View source) {
    this.target = target;

    // Each lookup fails when its id is absent from the layout or the view has a different type;
    // the quoted field name appears in that error.
    target.orderVehicleViewContainer = Utils.findRequiredViewAsType(source, R.id.order_vehicle_view_container, "field 'orderVehicleViewContainer'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecyclerView'", RecyclerView.class);
    // OrderVehicleView is the app's own view class from the map package, checked by type like the
    // standard widgets.
    target.orderVehicleView = Utils.findRequiredViewAsType(source, R.id.order_vehicle_view, "field 'orderVehicleView'", OrderVehicleView.class);
    target.addTaxiButton = Utils.findRequiredViewAsType(source, R.id.add_taxi_button, "field 'addTaxiButton'", Button.class);
    target.orderTaxisButton = Utils.findRequiredViewAsType(source, R.id.order_taxis_button, "field 'orderTaxisButton'", Button.class);
    // The field orderButton is bound to the id order_taxi_button, so the field name and id differ
    // here.
    target.orderButton = Utils.findRequiredViewAsType(source, R.id.order_taxi_button, "field 'orderButton'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", FrameLayout.class);
    target.proOrderCurrent = Utils.findRequiredViewAsType(source, R.id.pro_order_current, "field 'proOrderCurrent'", LinearLayout.class);
    target.proOrderCurrentText = Utils.findRequiredViewAsType(source, R.id.pro_order_current_text, "field 'proOrderCurrentText'", TextView.class);
    // findRequiredView does no type check, so both indicator fields receive a plain View.
    target.proOrderCurrentIndicator = Utils.findRequiredView(source, R.id.pro_order_current_indicator, "field 'proOrderCurrentIndicator'");
    target.proOrderOld = Utils.findRequiredViewAsType(source, R.id.pro_order_old, "field 'proOrderOld'", LinearLayout.class);
    target.proOrderOldText = Utils.findRequiredViewAsType(source, R.id.pro_order_old_text, "field 'proOrderOldText'", TextView.class);
    target.proOrderOldIndicator = Utils.findRequiredView(source, R.id.pro_order_old_indicator, "field 'proOrderOldIndicator'");
    // The three placeholder fields are bound to the no_pro_ ids.
    target.mPlaceholderTitle = Utils.findRequiredViewAsType(source, R.id.no_pro_title, "field 'mPlaceholderTitle'", TextView.class);
    target.mPlaceholderSubtitle = Utils.findRequiredViewAsType(source, R.id.no_pro_subtitle, "field 'mPlaceholderSubtitle'", TextView.class);
    target.mPlaceholder = Utils.findRequiredViewAsType(source, R.id.no_pro_placeholder, "field 'mPlaceholder'", LinearLayout.class);
    target.orderVehicleCancel = Utils.findRequiredViewAsType(source, R.id.order_vehicle_cancel, "field 'orderVehicleCancel'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProAccountOrderFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails at the check above.
    this.target = null;

    // Nulling every field lets the fragment drop its references to the old view tree.
    target.orderVehicleViewContainer = null;
    target.mRecyclerView = null;
    target.orderVehicleView = null;
    target.addTaxiButton = null;
    target.orderTaxisButton = null;
    target.orderButton = null;
    target.bottomPanel = null;
    target.proOrderCurrent = null;
    target.proOrderCurrentText = null;
    target.proOrderCurrentIndicator = null;
    target.proOrderOld = null;
    target.proOrderOldText = null;
    target.proOrderOldIndicator = null;
    target.mPlaceholderTitle = null;
    target.mPlaceholderSubtitle = null;
    target.mPlaceholder = null;
    target.orderVehicleCancel = null;
  }
}
