/*
 * Connects MapFragment to its inflated layout: each required view is found by id, cast to the
 * class of the fragment field and stored there. Two of them, my_location and date_hour, also get
 * click listeners that call the fragment's myLocationClicked and dateHourClicked. The binding
 * keeps its own references to those two views, so unbind can detach their listeners after it has
 * already nulled the fragment fields. The constructor runs once against the layout root; unbind
 * then releases every field and listener and may be called only once, since a second call throws.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garmevex.roby.R;
import com.garmevex.roby.gui.text.BottomDebugView;
import com.garmevex.roby.gui.text.VerticalTextView;

import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MapFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private MapFragment target;

  /**
   * The my_location view whose listener unbind must remove; kept here because the fragment field
   * pointing to the same view is cleared before the listener is detached.
   */
  private View myLocationClickView;

  /**
   * Keeps the date_hour view for the same reason as myLocationClickView.
   */
  private View dateHourClickView;

  public MapFragment_ViewBinding(final MapFragment target, View source) {
    this.target = target;

    // Scratch variable reused for both views that need a listener as well as a field.
    View view;
    // Every findRequiredViewAsType call throws when source has no view with that id or the view is
    // not of the given class, and the quoted field name goes into that error, so a missing or
    // retyped layout element stops binding at construction instead of leaving a null field.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMapView'", MapView.class);
    target.wifiOnboardTitle = Utils.findRequiredViewAsType(source, R.id.wifi_onboard_title, "field 'wifiOnboardTitle'", TextView.class);
    target.wifiOnboardSubtitle = Utils.findRequiredViewAsType(source, R.id.wifi_onboard_subtitle, "field 'wifiOnboardSubtitle'", TextView.class);
    target.wifiOnboardInfos = Utils.findRequiredViewAsType(source, R.id.wifi_onboard_infos, "field 'wifiOnboardInfos'", TextView.class);
    target.delayedTooltipLayout = Utils.findRequiredViewAsType(source, R.id.delayed_tooltip_layout, "field 'delayedTooltipLayout'", LinearLayout.class);
    target.panelInfos = Utils.findRequiredViewAsType(source, R.id.panel_infos, "field 'panelInfos'", FrameLayout.class);
    target.llPanel = Utils.findRequiredViewAsType(source, R.id.ll_panel, "field 'llPanel'", LinearLayout.class);
    target.wifiOnboardIcon = Utils.findRequiredViewAsType(source, R.id.wifi_onboard_icon, "field 'wifiOnboardIcon'", ImageView.class);
    target.wifiOnboardContainer = Utils.findRequiredViewAsType(source, R.id.wifi_onboard_container, "field 'wifiOnboardContainer'", RelativeLayout.class);
    target.wifiOnboardArrow = Utils.findRequiredViewAsType(source, R.id.wifi_onboard_arrow, "field 'wifiOnboardArrow'", ImageView.class);
    target.outsideAreaPopupIcon = Utils.findRequiredViewAsType(source, R.id.outside_area_popup_icon, "field 'outsideAreaPopupIcon'", ImageView.class);
    target.outsideAreaPopupContainer = Utils.findRequiredViewAsType(source, R.id.outside_area_popup_container, "field 'outsideAreaPopupContainer'", RelativeLayout.class);
    target.delayedTooltipLayoutText = Utils.findRequiredViewAsType(source, R.id.delayed_tooltip_layout_text, "field 'delayedTooltipLayoutText'", VerticalTextView.class);
    target.delayedTooltipLayoutFlag = Utils.findRequiredViewAsType(source, R.id.delayed_tooltip_layout_flag, "field 'delayedTooltipLayoutFlag'", ImageView.class);
    target.bottomDebugView = Utils.findRequiredViewAsType(source, R.id.bottom_debug_view, "field 'bottomDebugView'", BottomDebugView.class);
    target.end_order = Utils.findRequiredViewAsType(source, R.id.end_order, "field 'end_order'", Button.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.name_address = Utils.findRequiredViewAsType(source, R.id.name_address, "field 'name_address'", TextView.class);
    target.order = Utils.findRequiredViewAsType(source, R.id.order, "field 'order'", Button.class);
    target.arcMenuActions = Utils.findRequiredViewAsType(source, R.id.menu_act, "field 'arcMenuActions'", FloatingActionsMenu.class);
    target.arcMenuChat = Utils.findRequiredViewAsType(source, R.id.menu_act_chat, "field 'arcMenuChat'", FloatingActionButton.class);
    target.arcMenuPhone = Utils.findRequiredViewAsType(source, R.id.menu_act_phone, "field 'arcMenuPhone'", FloatingActionButton.class);
    target.arcMenuPhoneWA = Utils.findRequiredViewAsType(source, R.id.menu_act_phone_wa, "field 'arcMenuPhoneWA'", FloatingActionButton.class);
    target.arcMenuGeoloc = Utils.findRequiredViewAsType(source, R.id.menu_act_geoloc, "field 'arcMenuGeoloc'", FloatingActionButton.class);
    target.arcMenuShare = Utils.findRequiredViewAsType(source, R.id.menu_act_share, "field 'arcMenuShare'", FloatingActionButton.class);
    target.arcMenuFavoris = Utils.findRequiredViewAsType(source, R.id.menu_fav, "field 'arcMenuFavoris'", FloatingActionsMenu.class);
    target.arcMenuFavorisHome = Utils.findRequiredViewAsType(source, R.id.menu_fav_home, "field 'arcMenuFavorisHome'", FloatingActionButton.class);
    target.arcMenuFavorisWork = Utils.findRequiredViewAsType(source, R.id.menu_fav_work, "field 'arcMenuFavorisWork'", FloatingActionButton.class);
    target.arcMenuFavorisCustom = Utils.findRequiredViewAsType(source, R.id.menu_fav_custom, "field 'arcMenuFavorisCustom'", FloatingActionButton.class);
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomSheet'", LinearLayout.class);
    // Lookup and cast are split here because the untyped view is needed both for the field and for
    // the listener; the description names the field and the handler, so a missing view reports
    // both.
    view = Utils.findRequiredView(source, R.id.my_location, "field 'myLocationImageView' and method 'myLocationClicked'");
    target.myLocationImageView = Utils.castView(view, R.id.my_location, "field 'myLocationImageView'", ImageView.class);
    // Retained so unbind can still reach this view after target.myLocationImageView is set to
    // null.
    myLocationClickView = view;
    // The debouncing listener drops further clicks that arrive in quick succession after one it
    // has handled, so a rapid double tap calls myLocationClicked once. The anonymous class
    // captures the final constructor parameter, so it keeps the fragment reachable until unbind
    // removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myLocationClicked();
      }
    });
    target.ll_where = Utils.findRequiredViewAsType(source, R.id.where, "field 'll_where'", CardView.class);
    // DriverClientView, OrderVehicleView, AroundMeDriversView and UpdateEstimationView have no
    // import, so they are resolved from this same package and must stay there for these lines to
    // compile.
    target.driverClientPanel = Utils.findRequiredViewAsType(source, R.id.driver_client_frame, "field 'driverClientPanel'", DriverClientView.class);
    target.display_address = Utils.findRequiredViewAsType(source, R.id.display_address, "field 'display_address'", CardView.class);
    target.vehiclePanel = Utils.findRequiredViewAsType(source, R.id.vehicle_frame, "field 'vehiclePanel'", OrderVehicleView.class);
    target.aroundMeDriversView = Utils.findRequiredViewAsType(source, R.id.around_me_drivers, "field 'aroundMeDriversView'", AroundMeDriversView.class);
    target.connectionLostPopup = Utils.findRequiredViewAsType(source, R.id.home_connection_lost, "field 'connectionLostPopup'", RelativeLayout.class);
    target.connectionLostTitle = Utils.findRequiredViewAsType(source, R.id.lost_connection_title, "field 'connectionLostTitle'", TextView.class);
    target.callDriverButton = Utils.findRequiredViewAsType(source, R.id.driver_call_action, "field 'callDriverButton'", ImageButton.class);
    target.waDriverButton = Utils.findRequiredViewAsType(source, R.id.driver_wa_action, "field 'waDriverButton'", ImageButton.class);
    target.wifiOnboardPopup = Utils.findRequiredViewAsType(source, R.id.home_wifi_onboard, "field 'wifiOnboardPopup'", RelativeLayout.class);
    target.ssidTextView = Utils.findRequiredViewAsType(source, R.id.wifi_onboard_ssid, "field 'ssidTextView'", TextView.class);
    target.passwordTextView = Utils.findRequiredViewAsType(source, R.id.wifi_onboard_password, "field 'passwordTextView'", TextView.class);
    target.outsideAreaPopup = Utils.findRequiredViewAsType(source, R.id.outside_area_popup, "field 'outsideAreaPopup'", RelativeLayout.class);
    target.outsideAreaTitle = Utils.findRequiredViewAsType(source, R.id.outside_area_popup_title, "field 'outsideAreaTitle'", TextView.class);
    target.outsideAreaSubtitle = Utils.findRequiredViewAsType(source, R.id.outside_area_popup_subtitle, "field 'outsideAreaSubtitle'", TextView.class);
    target.outsideAreaButton = Utils.findRequiredViewAsType(source, R.id.outside_area_popup_button, "field 'outsideAreaButton'", Button.class);
    // doneWifiButton is typed as AppCompatButton, unlike the other buttons, so the element with id
    // wifi_on_board_button must be that class or a subclass for the cast to succeed.
    target.doneWifiButton = Utils.findRequiredViewAsType(source, R.id.wifi_on_board_button, "field 'doneWifiButton'", AppCompatButton.class);
    // Bound without a class argument, so any View in the layout is accepted for this field.
    target.whiteTransparentBackground = Utils.findRequiredView(source, R.id.white_transparent_background, "field 'whiteTransparentBackground'");
    // Same two-step pattern as my_location: the view is found once, cast for the field, kept in
    // dateHourClickView and given a debouncing listener that calls dateHourClicked.
    view = Utils.findRequiredView(source, R.id.date_hour, "field 'dateHourImageView' and method 'dateHourClicked'");
    target.dateHourImageView = Utils.castView(view, R.id.date_hour, "field 'dateHourImageView'", ImageView.class);
    dateHourClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dateHourClicked();
      }
    });
    target.updateEstimationLayout = Utils.findRequiredViewAsType(source, R.id.driver_client_update_estimation_layout, "field 'updateEstimationLayout'", RelativeLayout.class);
    // This lookup comes last, so when an earlier required view is missing, the exception leaves
    // every field after that one unset.
    target.updateEstimationView = Utils.findRequiredViewAsType(source, R.id.driver_client_update_estimation, "field 'updateEstimationView'", UpdateEstimationView.class);
  }

  @Override
  public void unbind() {
    MapFragment target = this.target;
    // Guards against a second unbind. Without it the listener removal below would dereference the
    // already-nulled myLocationClickView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so once unbind has started, the guard above rejects any
    // further call.
    this.target = null;

    // Each bound fragment field, including the fields for the two clicked views, is reset to null
    // so the fragment holds no view after unbinding; fragment code that reads these fields
    // afterwards sees null.
    target.mMapView = null;
    target.wifiOnboardTitle = null;
    target.wifiOnboardSubtitle = null;
    target.wifiOnboardInfos = null;
    target.delayedTooltipLayout = null;
    target.panelInfos = null;
    target.llPanel = null;
    target.wifiOnboardIcon = null;
    target.wifiOnboardContainer = null;
    target.wifiOnboardArrow = null;
    target.outsideAreaPopupIcon = null;
    target.outsideAreaPopupContainer = null;
    target.delayedTooltipLayoutText = null;
    target.delayedTooltipLayoutFlag = null;
    target.bottomDebugView = null;
    target.end_order = null;
    target.search = null;
    target.address = null;
    target.name_address = null;
    target.order = null;
    target.arcMenuActions = null;
    target.arcMenuChat = null;
    target.arcMenuPhone = null;
    target.arcMenuPhoneWA = null;
    target.arcMenuGeoloc = null;
    target.arcMenuShare = null;
    target.arcMenuFavoris = null;
    target.arcMenuFavorisHome = null;
    target.arcMenuFavorisWork = null;
    target.arcMenuFavorisCustom = null;
    target.bottomSheet = null;
    target.myLocationImageView = null;
    target.ll_where = null;
    target.driverClientPanel = null;
    target.display_address = null;
    target.vehiclePanel = null;
    target.aroundMeDriversView = null;
    target.connectionLostPopup = null;
    target.connectionLostTitle = null;
    target.callDriverButton = null;
    target.waDriverButton = null;
    target.wifiOnboardPopup = null;
    target.ssidTextView = null;
    target.passwordTextView = null;
    target.outsideAreaPopup = null;
    target.outsideAreaTitle = null;
    target.outsideAreaSubtitle = null;
    target.outsideAreaButton = null;
    target.doneWifiButton = null;
    target.whiteTransparentBackground = null;
    target.dateHourImageView = null;
    target.updateEstimationLayout = null;
    target.updateEstimationView = null;

    // Listeners are removed last and through the retained views, because the fragment's own fields
    // for these views are already null here; dropping the listener also releases its captured
    // reference to the fragment.
    myLocationClickView.setOnClickListener(null);
    myLocationClickView = null;
    // The date_hour view is released the same way; the constructor sets both retained views, so
    // they are non-null on the first unbind.
    dateHourClickView.setOnClickListener(null);
    dateHourClickView = null;
  }
}
