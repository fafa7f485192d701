/*
 * Connects a PaymentHistoryItemView to the views of its inflated layout. The constructor finds
 * each child by resource id and writes it into the item view's fields, and unbind sets those
 * fields back to null. PaymentHistoryItemView.init reaches the two-argument constructor through
 * ButterKnife.bind, passing the view returned by inflate, which is the item view itself. All
 * fields must be bound before init applies its colours. Every lookup here is required, so the
 * layout must contain each id with a matching view class.
 */
package com.garmevex.roby.fragments.main.payment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;

public class PaymentHistoryItemView_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and that null is what makes a repeated unbind throw.
   */
  private PaymentHistoryItemView target;

  /**
   * With no separate root, the item view searches its own children. This works because its layout
   * is inflated into itself.
   */
  public PaymentHistoryItemView_ViewBinding(PaymentHistoryItemView target) {
    this(target, target);
  }

  /**
   * Each lookup throws IllegalStateException when the id is absent or the view has another class.
   * The quoted field description only feeds that message, so renaming a field without updating it
   * changes nothing but the error text.
   */
  public PaymentHistoryItemView_ViewBinding(PaymentHistoryItemView target, View source) {
    this.target = target;

    target.selector = Utils.findRequiredViewAsType(source, R.id.selector, "field 'selector'", AppCompatImageView.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateText'", TextView.class);
    target.phoneButton = Utils.findRequiredViewAsType(source, R.id.phone_button, "field 'phoneButton'", AppCompatImageButton.class);
    target.waButton = Utils.findRequiredViewAsType(source, R.id.wa_button, "field 'waButton'", AppCompatImageButton.class);
    target.contactContainer = Utils.findRequiredViewAsType(source, R.id.contact_container, "field 'contactContainer'", LinearLayout.class);
    // rating must be a CustomRatingBarMenu, because the item view calls setScore and
    // setStarTintColor on it.
    target.rating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'rating'", CustomRatingBarMenu.class);
    target.paymentPrice = Utils.findRequiredViewAsType(source, R.id.payment_price, "field 'paymentPrice'", AppCompatTextView.class);
    target.bottomInfosContainer = Utils.findRequiredViewAsType(source, R.id.bottom_infos_container, "field 'bottomInfosContainer'", LinearLayout.class);
    target.runTypeIconSmall = Utils.findRequiredViewAsType(source, R.id.run_type_icon_small, "field 'runTypeIconSmall'", AppCompatImageView.class);
    target.taxiNumber = Utils.findRequiredViewAsType(source, R.id.taxi_number, "field 'taxiNumber'", TextView.class);
    target.vehicleType = Utils.findRequiredViewAsType(source, R.id.vehicle_type, "field 'vehicleType'", TextView.class);
    target.runrequestStatus = Utils.findRequiredViewAsType(source, R.id.runrequest_status, "field 'runrequestStatus'", TextView.class);
    target.remainingTime = Utils.findRequiredViewAsType(source, R.id.remaining_time, "field 'remainingTime'", TextView.class);
    target.remainingContainer = Utils.findRequiredViewAsType(source, R.id.remaining_container, "field 'remainingContainer'", LinearLayout.class);
    target.remainingIcon = Utils.findRequiredViewAsType(source, R.id.remaining_icon, "field 'remainingIcon'", ImageView.class);
    // cardContainer must be a CardView, because init sets its card background colour right after
    // binding.
    target.cardContainer = Utils.findRequiredViewAsType(source, R.id.card_container, "field 'cardContainer'", CardView.class);
    target.map = Utils.findRequiredViewAsType(source, R.id.map, "field 'map'", ImageView.class);
    target.mapLoader = Utils.findRequiredViewAsType(source, R.id.map_loader, "field 'mapLoader'", ProgressBar.class);
    target.topLeftInfoContainer = Utils.findRequiredViewAsType(source, R.id.top_left_info_container, "field 'topLeftInfoContainer'", LinearLayout.class);
    target.taxiInfoContainer = Utils.findRequiredViewAsType(source, R.id.taxi_info_container, "field 'taxiInfoContainer'", LinearLayout.class);
    target.topRightInfoContainer = Utils.findRequiredViewAsType(source, R.id.top_right_info_container, "field 'topRightInfoContainer'", LinearLayout.class);
    target.topInfoContainer = Utils.findRequiredViewAsType(source, R.id.top_info_container, "field 'topInfoContainer'", RelativeLayout.class);
    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mapContainer'", RelativeLayout.class);
    target.infoContainer = Utils.findRequiredViewAsType(source, R.id.info_container, "field 'infoContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The local copy and the early null check make unbind single-use: a second call throws instead
    // of nulling the fields again.
    PaymentHistoryItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this every field of the item view is null, so calling configure on an unbound item
    // fails at its first view access.
    target.selector = null;
    target.dateText = null;
    target.phoneButton = null;
    target.waButton = null;
    target.contactContainer = null;
    target.rating = null;
    target.paymentPrice = null;
    target.bottomInfosContainer = null;
    target.runTypeIconSmall = null;
    target.taxiNumber = null;
    target.vehicleType = null;
    target.runrequestStatus = null;
    target.remainingTime = null;
    target.remainingContainer = null;
    target.remainingIcon = null;
    target.cardContainer = null;
    target.map = null;
    target.mapLoader = null;
    target.topLeftInfoContainer = null;
    target.taxiInfoContainer = null;
    target.topRightInfoContainer = null;
    target.topInfoContainer = null;
    target.mapContainer = null;
    target.infoContainer = null;
  }
}
