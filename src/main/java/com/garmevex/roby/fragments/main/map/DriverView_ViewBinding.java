/*
 * Binds the fourteen view fields of DriverView by id and clears them in unbind. Each lookup is
 * required and typed, so if the layout lacks an id or gives it another view class, construction
 * fails with an error naming the field; otherwise every field is non-null afterwards. unbind may
 * run only once, and after it all the target's fields are null, so the target must not use them.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;

public class DriverView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which relies on its being null to refuse a second
   * call.
   */
  private DriverView target;

  public DriverView_ViewBinding(DriverView target) {
    // Passing the target as its own source searches its tree; DriverView's init reaches the
    // two-argument form instead, with a source that is the same view, since inflating with
    // attachToRoot returns the root.
    this(target, target);
  }

  public DriverView_ViewBinding(DriverView target, View source) {
    this.target = target;

    target.driverPanelClientTaxiGender = Utils.findRequiredViewAsType(source, R.id.driver_panel_client_taxi_gender, "field 'driverPanelClientTaxiGender'", AppCompatImageView.class);
    target.driverPanelClientName = Utils.findRequiredViewAsType(source, R.id.driver_panel_client_name, "field 'driverPanelClientName'", TextView.class);
    target.driverPanelClientRatingTextView = Utils.findRequiredViewAsType(source, R.id.driver_panel_client_rating_value, "field 'driverPanelClientRatingTextView'", TextView.class);
    // The rating view must be a CustomRatingBarMenu (or a subclass) at this id, or the lookup
    // fails.
    target.driverPanelClientRating = Utils.findRequiredViewAsType(source, R.id.driver_panel_client_rating, "field 'driverPanelClientRating'", CustomRatingBarMenu.class);
    target.driverPanelDriverWhatsApp = Utils.findRequiredViewAsType(source, R.id.driver_panel_driver_whatsapp, "field 'driverPanelDriverWhatsApp'", ImageButton.class);
    target.driverPanelDriverPhone = Utils.findRequiredViewAsType(source, R.id.driver_panel_driver_phone, "field 'driverPanelDriverPhone'", ImageButton.class);
    target.driverPanelClientEstimatedPrice = Utils.findRequiredViewAsType(source, R.id.driver_panel_client_estimated_price, "field 'driverPanelClientEstimatedPrice'", AppCompatTextView.class);
    target.driverPanelClientEstimatedTime = Utils.findRequiredViewAsType(source, R.id.driver_panel_client_estimated_time, "field 'driverPanelClientEstimatedTime'", TextView.class);
    target.driverClientTimeContainer = Utils.findRequiredViewAsType(source, R.id.driver_client_time_container, "field 'driverClientTimeContainer'", LinearLayout.class);
    target.driverFrame = Utils.findRequiredViewAsType(source, R.id.driver_frame, "field 'driverFrame'", LinearLayout.class);
    target.driverPanelAction = Utils.findRequiredViewAsType(source, R.id.driver_panel_action, "field 'driverPanelAction'", Button.class);
    target.driverPanelClientEstimatedPriceTitle = Utils.findRequiredViewAsType(source, R.id.driver_panel_client_estimated_price_title, "field 'driverPanelClientEstimatedPriceTitle'", TextView.class);
    target.driverPanelClientEstimatedTimeTitle = Utils.findRequiredViewAsType(source, R.id.driver_panel_client_estimated_time_title, "field 'driverPanelClientEstimatedTimeTitle'", TextView.class);
    target.favoriteImage = Utils.findRequiredViewAsType(source, R.id.favorite_image, "field 'favoriteImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    DriverView target = this.target;
    // Throws if unbind already ran, because the first call nulls target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // No listeners are removed here: DriverView attaches its own in configureView, so they stay on
    // the views after unbind.
    target.driverPanelClientTaxiGender = null;
    target.driverPanelClientName = null;
    target.driverPanelClientRatingTextView = null;
    target.driverPanelClientRating = null;
    target.driverPanelDriverWhatsApp = null;
    target.driverPanelDriverPhone = null;
    target.driverPanelClientEstimatedPrice = null;
    target.driverPanelClientEstimatedTime = null;
    target.driverClientTimeContainer = null;
    target.driverFrame = null;
    target.driverPanelAction = null;
    target.driverPanelClientEstimatedPriceTitle = null;
    target.driverPanelClientEstimatedTimeTitle = null;
    target.favoriteImage = null;
  }
}
