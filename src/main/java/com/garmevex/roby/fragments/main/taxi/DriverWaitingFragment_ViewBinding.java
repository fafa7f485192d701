/*
 * Connects a DriverWaitingFragment to its layout: the constructor resolves each required view id
 * under the source view into the fragment's fields and wires the accept-run card to the fragment's
 * acceptPressed, and unbind releases them. The constructor and unbind work as a pair: the clicked
 * view is kept in this binder's own field so that unbind can detach its listener after the
 * fragment's references are gone. After unbind the binder holds no target, and a further call
 * throws.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.garmevex.roby.R;
import com.garmevex.roby.gui.text.BottomDebugView;

public class DriverWaitingFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; set to null by unbind, which marks the binder as spent.
   */
  private DriverWaitingFragment target;

  /**
   * The accept-run view as found, held here because its click listener must be removed on unbind
   * even after target.driverWaitingAcceptRunContainer has been nulled.
   */
  private View driverWaitingAcceptRunView;

  public DriverWaitingFragment_ViewBinding(final DriverWaitingFragment target, View source) {
    this.target = target;

    // Scratch holder for the one view that needs both a field assignment and a click listener.
    View view;
    target.taxiRankCheckIn = Utils.findRequiredViewAsType(source, R.id.taxi_rank_check_in, "field 'taxiRankCheckIn'", TaxiRankCheckInView.class);
    target.taxiRankCheckOut = Utils.findRequiredViewAsType(source, R.id.taxi_rank_check_out, "field 'taxiRankCheckOut'", TaxiRankCheckOutView.class);
    target.outsideAreaPopup = Utils.findRequiredViewAsType(source, R.id.outside_area_popup, "field 'outsideAreaPopup'", RelativeLayout.class);
    target.outsideAreaTitle = Utils.findRequiredViewAsType(source, R.id.outside_area_popup_title, "field 'outsideAreaTitle'", TextView.class);
    target.outsideAreaSubtitle = Utils.findRequiredViewAsType(source, R.id.outside_area_popup_subtitle, "field 'outsideAreaSubtitle'", TextView.class);
    target.outsideAreaButton = Utils.findRequiredViewAsType(source, R.id.outside_area_popup_button, "field 'outsideAreaButton'", Button.class);
    target.alertImageView = Utils.findRequiredViewAsType(source, R.id.alertImageView, "field 'alertImageView'", ImageView.class);
    // Untyped lookup: whiteTransparentBackground only needs to be a plain View, so no class check
    // is made; remainingTimeSeparator below works the same way.
    target.whiteTransparentBackground = Utils.findRequiredView(source, R.id.white_transparent_background, "field 'whiteTransparentBackground'");
    target.outsideAreaPopupIcon = Utils.findRequiredViewAsType(source, R.id.outside_area_popup_icon, "field 'outsideAreaPopupIcon'", ImageView.class);
    target.outsideAreaPopupContainer = Utils.findRequiredViewAsType(source, R.id.outside_area_popup_container, "field 'outsideAreaPopupContainer'", RelativeLayout.class);
    target.waitingRunContainer = Utils.findRequiredViewAsType(source, R.id.waiting_run_container, "field 'waitingRunContainer'", RelativeLayout.class);
    target.bottomDebugView = Utils.findRequiredViewAsType(source, R.id.bottom_debug_view, "field 'bottomDebugView'", BottomDebugView.class);
    target.myLocation = Utils.findRequiredViewAsType(source, R.id.my_location, "field 'myLocation'", ImageView.class);
    target.waitingRunSubLayoutText = Utils.findRequiredViewAsType(source, R.id.waiting_run_sub_layout_text, "field 'waitingRunSubLayoutText'", TextView.class);
    target.waitingRunSubLayoutButton = Utils.findRequiredViewAsType(source, R.id.waiting_run_sub_layout_button, "field 'waitingRunSubLayoutButton'", ImageButton.class);
    target.waitingRunSubLayoutContainer = Utils.findRequiredViewAsType(source, R.id.waiting_run_sub_layout_container, "field 'waitingRunSubLayoutContainer'", LinearLayout.class);
    target.remainingTimeText = Utils.findRequiredViewAsType(source, R.id.remaining_time_text, "field 'remainingTimeText'", TextView.class);
    target.remainingTimeSeparator = Utils.findRequiredView(source, R.id.remaining_time_separator, "field 'remainingTimeSeparator'");
    // Looked up first as a plain View so the same instance can carry the listener, then cast to
    // CardView for the field; the description names both the field and the method, so a missing id
    // reports both users.
    view = Utils.findRequiredView(source, R.id.driver_waiting_accept_run_container, "field 'driverWaitingAcceptRunContainer' and method 'acceptPressed'");
    target.driverWaitingAcceptRunContainer = Utils.castView(view, R.id.driver_waiting_accept_run_container, "field 'driverWaitingAcceptRunContainer'", CardView.class);
    driverWaitingAcceptRunView = view;
    // Butter Knife's debouncing listener ignores further clicks until the main thread has run the
    // re-enable it posts after each click, so a fast double tap on the card calls acceptPressed
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target here is the final constructor parameter, not this.target, so the listener reaches
        // the fragment directly; this is why unbind must detach the listener.
        target.acceptPressed();
      }
    });
    target.taxiRankMainContainer = Utils.findRequiredViewAsType(source, R.id.taxi_rank_main_container, "field 'taxiRankMainContainer'", RelativeLayout.class);
    target.driverWaitingAcceptTitle = Utils.findRequiredViewAsType(source, R.id.driver_waiting_accept_title, "field 'driverWaitingAcceptTitle'", TextView.class);
    target.driverWaitingAcceptSubtitle = Utils.findRequiredViewAsType(source, R.id.driver_waiting_accept_subtitle, "field 'driverWaitingAcceptSubtitle'", TextView.class);
    target.driverWaitingBottomCenterContainer = Utils.findRequiredViewAsType(source, R.id.driver_waiting_bottom_center_container, "field 'driverWaitingBottomCenterContainer'", LinearLayout.class);
    target.driverWaitingTopWaitingContainer = Utils.findRequiredViewAsType(source, R.id.driver_waiting_top_waiting_container, "field 'driverWaitingTopWaitingContainer'", RelativeLayout.class);
    target.driverWaitingFromLocation = Utils.findRequiredViewAsType(source, R.id.driver_waiting_from_location, "field 'driverWaitingFromLocation'", TextView.class);
    target.driverWaitingToLocation = Utils.findRequiredViewAsType(source, R.id.driver_waiting_to_location, "field 'driverWaitingToLocation'", TextView.class);
    target.displayAddressContainer = Utils.findRequiredViewAsType(source, R.id.driver_waiting_display_address_container, "field 'displayAddressContainer'", CardView.class);
    target.driverWaitingBottomContainer = Utils.findRequiredViewAsType(source, R.id.driver_waiting_bottom_container, "field 'driverWaitingBottomContainer'", RelativeLayout.class);
    target.favoriteImage = Utils.findRequiredViewAsType(source, R.id.favorite_image, "field 'favoriteImage'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.titleContainerView = Utils.findRequiredViewAsType(source, R.id.driver_waiting_title_container, "field 'titleContainerView'", RelativeLayout.class);
    // The availability switch lives under the id switche in the layout.
    target.availabilitySwitch = Utils.findRequiredViewAsType(source, R.id.switche, "field 'availabilitySwitch'", SwitchCompat.class);
    // Only the reference is assigned here; the binder makes no MapView lifecycle call.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMapView'", MapView.class);
    target.runIcon = Utils.findRequiredViewAsType(source, R.id.driver_waiting_run_image, "field 'runIcon'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    DriverWaitingFragment target = this.target;
    // Guards against a double unbind: this.target is cleared on the first call, so the second one
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is cleared in turn so the fragment stops referencing views of the released
    // layout.
    target.taxiRankCheckIn = null;
    target.taxiRankCheckOut = null;
    target.outsideAreaPopup = null;
    target.outsideAreaTitle = null;
    target.outsideAreaSubtitle = null;
    target.outsideAreaButton = null;
    target.alertImageView = null;
    target.whiteTransparentBackground = null;
    target.outsideAreaPopupIcon = null;
    target.outsideAreaPopupContainer = null;
    target.waitingRunContainer = null;
    target.bottomDebugView = null;
    target.myLocation = null;
    target.waitingRunSubLayoutText = null;
    target.waitingRunSubLayoutButton = null;
    target.waitingRunSubLayoutContainer = null;
    target.remainingTimeText = null;
    target.remainingTimeSeparator = null;
    target.driverWaitingAcceptRunContainer = null;
    target.taxiRankMainContainer = null;
    target.driverWaitingAcceptTitle = null;
    target.driverWaitingAcceptSubtitle = null;
    target.driverWaitingBottomCenterContainer = null;
    target.driverWaitingTopWaitingContainer = null;
    target.driverWaitingFromLocation = null;
    target.driverWaitingToLocation = null;
    target.displayAddressContainer = null;
    target.driverWaitingBottomContainer = null;
    target.favoriteImage = null;
    target.titleTextView = null;
    target.titleContainerView = null;
    target.availabilitySwitch = null;
    target.mMapView = null;
    target.runIcon = null;

    // Runs after the fields are cleared; removing the listener drops the view's link to the
    // anonymous listener, which still holds the fragment.
    driverWaitingAcceptRunView.setOnClickListener(null);
    driverWaitingAcceptRunView = null;
  }
}
