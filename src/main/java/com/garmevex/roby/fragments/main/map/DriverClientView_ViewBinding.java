/*
 * Connects DriverClientView's annotated fields to the children of its inflated layout, and
 * disconnects them again. The constructor looks up each child by resource id, checks its type and
 * stores it on the target view. unbind() clears every one of those fields and forgets the target,
 * so it can run only once for each binding. ButterKnife.bind(this, root) in DriverClientView.init
 * reaches the two-argument constructor through the Target_ViewBinding naming that ButterKnife
 * uses.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;

public class DriverClientView_ViewBinding implements Unbinder {

    /**
     * The view whose fields are filled. It is set to null by unbind(), which is how a second call
     * is detected.
     */
    private com.garmevex.roby.fragments.main.map.DriverClientView target;

    /**
     * Uses the view as its own search root, since DriverClientView holds its inflated children.
     */
    public DriverClientView_ViewBinding(com.garmevex.roby.fragments.main.map.DriverClientView target) {
        this(target, target);
    }

    /**
     * Each findRequiredViewAsType call throws if the id is absent under source or the view found
     * has a different type. The quoted field description is used in that error message. The
     * lookups do not depend on one another, so their order has no effect.
     */
    public DriverClientView_ViewBinding(com.garmevex.roby.fragments.main.map.DriverClientView target, View source) {
        this.target = target;
        target.driverClientTitle = Utils.findRequiredViewAsType(source, R.id.driver_client_title, "field 'driverClientTitle'", TextView.class);
        // The type passed must match the view type declared in the layout. driverClientTaxiNumber,
        // driverClientEstimatedPrice, driverClientArrivalAddressTextView and
        // driverClientEstimatedTimeTitle all expect AppCompatTextView.
        target.driverClientTaxiNumber = Utils.findRequiredViewAsType(source, R.id.driver_client_taxi_number, "field 'driverClientTaxiNumber'", AppCompatTextView.class);
        target.driverClientTaxiNumberTitle = Utils.findRequiredViewAsType(source, R.id.driver_client_taxi_number_title, "field 'driverClientTaxiNumberTitle'", TextView.class);
        target.driverClientTaxiGender = Utils.findRequiredViewAsType(source, R.id.driver_client_taxi_gender, "field 'driverClientTaxiGender'", ImageView.class);
        target.driverClientTaxiName = Utils.findRequiredViewAsType(source, R.id.driver_client_taxi_name, "field 'driverClientTaxiName'", TextView.class);
        target.driverClientTaxiRatingText = Utils.findRequiredViewAsType(source, R.id.driver_client_taxi_rating_text, "field 'driverClientTaxiRatingText'", TextView.class);
        target.driverClientTaxiRating = Utils.findRequiredViewAsType(source, R.id.driver_client_taxi_rating, "field 'driverClientTaxiRating'", CustomRatingBarMenu.class);
        target.driverClientTaxiIcon = Utils.findRequiredViewAsType(source, R.id.driver_client_taxi_icon, "field 'driverClientTaxiIcon'", ImageView.class);
        target.driverClientTaxiCar = Utils.findRequiredViewAsType(source, R.id.driver_client_taxi_car, "field 'driverClientTaxiCar'", TextView.class);
        target.driverClientEstimatedPriceTitle = Utils.findRequiredViewAsType(source, R.id.driver_client_estimated_price_title, "field 'driverClientEstimatedPriceTitle'", TextView.class);
        target.driverClientEstimatedPrice = Utils.findRequiredViewAsType(source, R.id.driver_client_estimated_price, "field 'driverClientEstimatedPrice'", AppCompatTextView.class);
        target.driverClientEstimatedTime = Utils.findRequiredViewAsType(source, R.id.driver_client_estimated_time, "field 'driverClientEstimatedTime'", TextView.class);
        target.driverClientFrame = Utils.findRequiredViewAsType(source, R.id.driver_client_frame, "field 'driverClientFrame'", LinearLayout.class);
        target.driverClientTimeContainer = Utils.findRequiredViewAsType(source, R.id.driver_client_time_container, "field 'driverClientTimeContainer'", LinearLayout.class);
        target.driverClientOfflineButton = Utils.findRequiredViewAsType(source, R.id.driver_client_offline_payment, "field 'driverClientOfflineButton'", Button.class);
        target.driverClientArrivalPanelLayout = Utils.findRequiredViewAsType(source, R.id.driver_client_arrival_panel, "field 'driverClientArrivalPanelLayout'", CardView.class);
        target.driverClientArrivalAddressTextView = Utils.findRequiredViewAsType(source, R.id.driver_client_arrival_address, "field 'driverClientArrivalAddressTextView'", AppCompatTextView.class);
        target.driverClientArrivalTimeTextView = Utils.findRequiredViewAsType(source, R.id.driver_client_arrival_time, "field 'driverClientArrivalTimeTextView'", TextView.class);
        target.waitingProgress = Utils.findRequiredViewAsType(source, R.id.driver_client_waiting_progress, "field 'waitingProgress'", ProgressBar.class);
        target.driverClientTaxiCarInfos = Utils.findRequiredViewAsType(source, R.id.driver_client_taxi_car_infos, "field 'driverClientTaxiCarInfos'", LinearLayout.class);
        target.driverClientTaxiInfos = Utils.findRequiredViewAsType(source, R.id.driver_client_taxi_infos, "field 'driverClientTaxiInfos'", LinearLayout.class);
        // favoriteImage is looked up here like the other fields. configureView toggles its
        // visibility for favourite drivers.
        target.favoriteImage = Utils.findRequiredViewAsType(source, R.id.favorite_image, "field 'favoriteImage'", ImageView.class);
        target.driverClientEstimatedTimeTitle = Utils.findRequiredViewAsType(source, R.id.driver_client_estimated_time_title, "field 'driverClientEstimatedTimeTitle'", AppCompatTextView.class);
        target.driverClientArrivalTimeTitle = Utils.findRequiredViewAsType(source, R.id.driver_client_arrival_time_title, "field 'driverClientArrivalTimeTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        // A local copy keeps the view reachable while this.target is cleared, so the fields can
        // still be nulled below.
        com.garmevex.roby.fragments.main.map.DriverClientView target = this.target;
        // A second unbind call throws instead of failing without notice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these assignments, any DriverClientView method that touches a bound field will
        // throw a NullPointerException. configureView, calculateProgressDistance and
        // updateForPickup must not run after unbinding.
        target.driverClientTitle = null;
        target.driverClientTaxiNumber = null;
        target.driverClientTaxiNumberTitle = null;
        target.driverClientTaxiGender = null;
        target.driverClientTaxiName = null;
        target.driverClientTaxiRatingText = null;
        target.driverClientTaxiRating = null;
        target.driverClientTaxiIcon = null;
        target.driverClientTaxiCar = null;
        target.driverClientEstimatedPriceTitle = null;
        target.driverClientEstimatedPrice = null;
        target.driverClientEstimatedTime = null;
        target.driverClientFrame = null;
        target.driverClientTimeContainer = null;
        target.driverClientOfflineButton = null;
        target.driverClientArrivalPanelLayout = null;
        target.driverClientArrivalAddressTextView = null;
        target.driverClientArrivalTimeTextView = null;
        target.waitingProgress = null;
        target.driverClientTaxiCarInfos = null;
        target.driverClientTaxiInfos = null;
        target.favoriteImage = null;
        target.driverClientEstimatedTimeTitle = null;
        target.driverClientArrivalTimeTitle = null;
    }
}
