/*
 * Shows an ongoing run from the client side: the driver's identity and rating, the vehicle, the
 * price, timing and destination, plus a progress bar for the driver's approach to the pickup
 * point. Each constructor inflates a layout into this LinearLayout, binds its children and writes
 * the fixed dictionary labels. configureView then copies a RunRequest into those children and
 * keeps it in mRunRequest. calculateProgressDistance reads that stored request on each location it
 * is given, so it has no effect until configureView has received a scheduled request that has an
 * accept position. updateForPickup switches the panel to the picked-up state, and the two
 * offline-button methods let the owner wire the payment button and toggle it.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.Application;
import com.garmevex.roby.R;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.date.DateFormat;

import java.util.Calendar;
import java.util.Date;

public class DriverClientView extends LinearLayout {


    /**
     * ButterKnife.bind in init fills these package-private fields. Any method that runs after the
     * bindings are cleared and touches one of them will throw a NullPointerException.
     */
    @BindView(R.id.favorite_image)
    ImageView favoriteImage;
    @BindView(R.id.driver_client_title)
    TextView driverClientTitle;
    @BindView(R.id.driver_client_taxi_number_title)
    TextView driverClientTaxiNumberTitle;
    @BindView(R.id.driver_client_taxi_number)
    AppCompatTextView driverClientTaxiNumber;
    @BindView(R.id.driver_client_taxi_gender)
    ImageView driverClientTaxiGender;
    @BindView(R.id.driver_client_taxi_name)
    TextView driverClientTaxiName;
    @BindView(R.id.driver_client_taxi_rating_text)
    TextView driverClientTaxiRatingText;
    @BindView(R.id.driver_client_taxi_rating)
    CustomRatingBarMenu driverClientTaxiRating;
    @BindView(R.id.driver_client_taxi_icon)
    ImageView driverClientTaxiIcon;
    @BindView(R.id.driver_client_taxi_car)
    TextView driverClientTaxiCar;
    @BindView(R.id.driver_client_estimated_price_title)
    TextView driverClientEstimatedPriceTitle;
    @BindView(R.id.driver_client_estimated_price)
    AppCompatTextView driverClientEstimatedPrice;
    @BindView(R.id.driver_client_estimated_time)
    TextView driverClientEstimatedTime;
    @BindView(R.id.driver_client_frame)
    LinearLayout driverClientFrame;
    @BindView(R.id.driver_client_time_container)
    LinearLayout driverClientTimeContainer;
    @BindView(R.id.driver_client_offline_payment)
    Button driverClientOfflineButton;
    @BindView(R.id.driver_client_arrival_panel)
    CardView driverClientArrivalPanelLayout;
    @BindView(R.id.driver_client_arrival_address)
    AppCompatTextView driverClientArrivalAddressTextView;
    @BindView(R.id.driver_client_arrival_time)
    TextView driverClientArrivalTimeTextView;
    @BindView(R.id.driver_client_waiting_progress)
    ProgressBar waitingProgress;
    @BindView(R.id.driver_client_taxi_car_infos)
    LinearLayout driverClientTaxiCarInfos;
    @BindView(R.id.driver_client_taxi_infos)
    LinearLayout driverClientTaxiInfos;
    @BindView(R.id.driver_client_estimated_time_title)
    AppCompatTextView driverClientEstimatedTimeTitle;
    @BindView(R.id.driver_client_arrival_time_title)
    TextView driverClientArrivalTimeTitle;

    /**
     * Holds the last request passed to configureView, including null. calculateProgressDistance
     * reads it for the status, the pickup point and the accept position.
     */
    private RunRequest mRunRequest;
    /**
     * The handler and the runnable are cancelled together in updateForPickup, and only when both
     * are non-null.
     */
    private Handler waitingHandler;
    private Runnable waitingRunnable;

    /**
     * All three constructors end in init, so the view gets the same children whether it is built
     * in code or inflated from XML.
     */
    public DriverClientView(Context context) {
        super(context);
        init(context);
    }

    public DriverClientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DriverClientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // With attachToRoot set to true, the layout's views become children of this view and the
        // returned root is this view itself, so binding against it finds them.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_driver_client, this, true);
        // Binding has to come before the label writes below, because those writes dereference the
        // bound fields.
        ButterKnife.bind(this, root);

        //Dictionary
        driverClientArrivalTimeTitle.setText(Services.dico().getString("dico.client.ongoingRun.estimatedArrival"));
        driverClientEstimatedPriceTitle.setText(Services.dico().getString("dico.client.ongoingRun.estimatedPrice"));
        // This title is only a starting value: configureView overwrites it on every call with
        // either the waiting label or the estimated-time label.
        driverClientEstimatedTimeTitle.setText(Services.dico().getString("dico.client.ongoingRun.estimatedTime"));
        driverClientOfflineButton.setText(Services.dico().getString("dico.client.runRequest.payment.offlinePayment"));
        // updateForPickup later replaces this title with the picked-up label. configureView never
        // writes it, so that change remains after later configureView calls.
        driverClientTitle.setText(Services.dico().getString("dico.client.ongoingRun.scheduledLabel"));
    }

    /**
     * A null request is stored and changes nothing on screen. Views are only written when their
     * data is present, so a reused view keeps earlier values for any missing field. The favourite
     * icon is shown only for a favourite driver.
     */
    public void configureView(RunRequest r){
        // The request is stored before the null check, so passing null also stops
        // calculateProgressDistance from updating the bar.
        mRunRequest = r;

        if (r!=null) {
            if (r.driverData != null) {
                // The taxi number takes priority over shortId, and the title label changes with
                // it. When both are empty, neither view is written, so they keep their previous
                // text.
                if(!TextUtils.isEmpty(r.driverData.taxiNumber)) {
                    driverClientTaxiNumberTitle.setText(Services.dico().getString("dico.client.ongoingRun.taxiNumber"));
                    driverClientTaxiNumber.setText(r.driverData.taxiNumber);
                }else if (!TextUtils.isEmpty(r.driverData.shortId)){
                    driverClientTaxiNumberTitle.setText(Services.dico().getString("dico.client.ongoingRun.shortId"));
                    driverClientTaxiNumber.setText(r.driverData.shortId);
                }
                driverClientTaxiName.setText(r.driverData.getNames());
                // The default locale decides the separator. A rate of 4.56 shows as "4.6" in a
                // locale that uses a dot.
                driverClientTaxiRatingText.setText(String.format("%.1f", r.driverData.getRate()));
                driverClientTaxiRating.setScore((float)r.driverData.getRate());
                // The gender drawable is tinted with the black_taxi colour before it is shown.
                Drawable d = r.driverData.gender.getDrawable(getContext());
                driverClientTaxiGender.setImageDrawable(Application.applyColorToDrawable(getResources().getColor(R.color.black_taxi), d));

                if (!r.driverData.isFavoriteDriver){
                    favoriteImage.setVisibility(GONE);
                }else {
                    favoriteImage.setVisibility(VISIBLE);
                }
            }
            if (r.vehicle != null) {
                driverClientTaxiCar.setText(r.vehicle.getVehicleBrandLocalizedName());
            }

            // r.status must be non-null, because this equals call would throw. For a scheduled run
            // the time row shows the client waiting; for any other status it shows the trip
            // estimate.
            if (r.status.equals(RunRequest.Status.SCHEDULED)){
                driverClientEstimatedTimeTitle.setText(Services.dico().getString("dico.client.ongoingRun.clientWaiting"));
                driverClientEstimatedTime.setText(r.getFormattedClientWaiting());
            }else {
                driverClientEstimatedTimeTitle.setText(Services.dico().getString("dico.client.ongoingRun.estimatedTime"));
                driverClientEstimatedTime.setText(String.format("%s", r.getDistanceTime(false)));
            }

            // The taxi icon is set again on every call, whatever the request holds.
            driverClientTaxiIcon.setImageResource(R.drawable.ic_taxi);

            if (r.estimatedPrice != null) {
                driverClientEstimatedPrice.setText(r.estimatedPrice.getPrice());
            }

            // The arrival panel is hidden only while the run is scheduled. updateForPickup also
            // shows it.
            if (r.status == RunRequest.Status.SCHEDULED){
                driverClientArrivalPanelLayout.setVisibility(GONE);
            }else {
                driverClientArrivalPanelLayout.setVisibility(VISIBLE);
            }

            if (r.to!=null){
                driverClientArrivalAddressTextView.setText(r.to.displayName(true));
            }

            // Arrival is the recorded pickup moment plus estimatedTime, counted in seconds. For
            // example, a pickup at 14:50 with estimatedTime 900 gives 15:05. Without a pickup date
            // the arrival text keeps its previous value.
            Date date = r.getRealDateForStatus(RunRequest.Status.CLIENT_PICKED_UP);
            if (date != null) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(date.getTime());
                c.add(Calendar.SECOND, r.estimatedTime);
                Date arrivalDate = c.getTime();

                // Only the hour and minute in 24-hour form are shown, so an arrival that crosses
                // midnight drops the date. For example, 23:50 plus 1200 seconds shows "00:10".
                driverClientArrivalTimeTextView.setText(DateFormat.dateToString(arrivalDate, "HH:mm"));
            }

        }
    }

    // Progress of the driver from his accept position towards the pickup point; never goes backwards
    public void calculateProgressDistance(Location location){
        // The method acts only for a stored scheduled request that has an accept position. In that
        // case mRunRequest.from and its position must be non-null.
        if (mRunRequest != null && mRunRequest.status == RunRequest.Status.SCHEDULED  && mRunRequest.driverAcceptPosition != null){
            Location locationA = new Location("pickedUpLocation");
            locationA.setLatitude(mRunRequest.from.position.latitude);
            locationA.setLongitude(mRunRequest.from.position.longitude);

            Location locationB = new Location("startDriverLocation");
            locationB.setLatitude(mRunRequest.driverAcceptPosition.latitude);
            locationB.setLongitude(mRunRequest.driverAcceptPosition.longitude);

            // distanceTo returns metres. This distance from the pickup point to where the driver
            // accepted is the full length of the approach.
            double totalDistance = locationA.distanceTo(locationB);

            double currentDistance = locationA.distanceTo(location);

            // For example, a total of 2000 m and a current distance of 500 m give 100 * (1 - 0.25)
            // = 75. A driver farther away than the accept point gives a negative value, and a
            // driver at the pickup point gives 100.
            int progress = (int) (100  * (1 - (currentDistance / totalDistance)));

            // The bar only ever moves forward, so a location farther from the pickup than an
            // earlier one leaves it unchanged. Negative values never pass this test, because the
            // bar's progress never drops below 0.
            if (progress > waitingProgress.getProgress()) {
                waitingProgress.setProgress(progress);
            }
        }
    }


    /**
     * Switches the panel to the picked-up state: the arrival panel is shown, and the driver and
     * car blocks become INVISIBLE. INVISIBLE keeps their layout space, so the card does not
     * resize.
     */
    public void updateForPickup(){
        driverClientArrivalPanelLayout.setVisibility(VISIBLE);
        driverClientTitle.setText(Services.dico().getString("dico.client.ongoingRun.pickedUpLabel"));
        driverClientTaxiInfos.setVisibility(View.INVISIBLE);
        driverClientTaxiCarInfos.setVisibility(View.INVISIBLE);
        // Cancels any pending waiting callback before the progress bar is removed.
        if (waitingHandler != null && waitingRunnable != null) {
            waitingHandler.removeCallbacks(waitingRunnable);
        }
        waitingProgress.setVisibility(GONE);
    }

    /**
     * Sets the button's click listener, replacing any listener set before.
     */
    public void setOfflineButtonListener(View.OnClickListener listener){
        driverClientOfflineButton.setOnClickListener(listener);
    }

    /**
     * The offline button and the time container are mutually exclusive: hiding the button shows
     * the time row, and showing the button hides the time row.
     */
    public void setOfflineButtonHidden(boolean isHidden) {
        driverClientOfflineButton.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        driverClientTimeContainer.setVisibility(isHidden ? View.VISIBLE : View.GONE);
    }

}
