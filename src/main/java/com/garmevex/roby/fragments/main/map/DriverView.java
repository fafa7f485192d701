/*
 * Shows the ongoing-run panel: estimated price and time, client rating, name and gender icon, a
 * favorite star, and one main action button whose label depends on the run's status. configureView
 * fills everything from a RunRequest in one pass and attaches the caller's listeners to the main
 * action, phone and WhatsApp buttons. updateForPickup only relabels the main button with the
 * drop-off text; configureView calls it for any status other than SCHEDULED, and it can also be
 * called on its own.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.rating.CustomRatingBarMenu;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;

public class DriverView extends LinearLayout {

    @BindView(R.id.driver_panel_client_taxi_gender)
    AppCompatImageView driverPanelClientTaxiGender;
    @BindView(R.id.driver_panel_client_name)
    TextView driverPanelClientName;
    @BindView(R.id.driver_panel_client_rating_value)
    TextView driverPanelClientRatingTextView;
    @BindView(R.id.driver_panel_client_rating)
    CustomRatingBarMenu driverPanelClientRating;
    @BindView(R.id.driver_panel_driver_whatsapp)
    ImageButton driverPanelDriverWhatsApp;
    @BindView(R.id.driver_panel_driver_phone)
    ImageButton driverPanelDriverPhone;
    @BindView(R.id.driver_panel_client_estimated_price)
    AppCompatTextView driverPanelClientEstimatedPrice;
    @BindView(R.id.driver_panel_client_estimated_time)
    TextView driverPanelClientEstimatedTime;
    @BindView(R.id.driver_client_time_container)
    LinearLayout driverClientTimeContainer;
    @BindView(R.id.driver_frame)
    LinearLayout driverFrame;
    @BindView(R.id.driver_panel_action)
    Button driverPanelAction;
    @BindView(R.id.driver_panel_client_estimated_price_title)
    TextView driverPanelClientEstimatedPriceTitle;
    @BindView(R.id.driver_panel_client_estimated_time_title)
    TextView driverPanelClientEstimatedTimeTitle;
    @BindView(R.id.favorite_image)
    ImageView favoriteImage;

    public DriverView(Context context) {
        super(context);
        init(context);
    }

    public DriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DriverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflates under this view and binds from every constructor, so the fields are ready
        // before configureView.
        ButterKnife.bind(this, inflater.inflate(R.layout.layout_driver, this, true));
    }

    public void configureView(RunRequest run, OnClickListener driverAction, OnClickListener driverPhone, OnClickListener driverWhatsApp){
        // Price, time, favorite star and client details are filled only when the run has an
        // estimated price; without one, those views keep whatever they showed before.
        if(run != null && run.estimatedPrice != null) {
            driverPanelClientEstimatedPrice.setText(run.estimatedPrice.getPrice());
            driverPanelClientEstimatedTimeTitle.setText(Services.dico().getString("dico.driver.ongoingRun.estimatedTime"));
            driverPanelClientEstimatedTime.setText(String.format("%s", run.getDistanceTime(false)));

            // driverData must be non-null here. The star is shown or hidden according to the
            // current run's driver.
            favoriteImage.setVisibility(run.driverData.isFavoriteDriver ? VISIBLE : GONE);

            if(run.clientData != null){
                // %.1f rounds to one decimal in the default locale, e.g. a rate of 4.26 shows as
                // 4.3, or 4,3 where the comma is the decimal separator; the bar gets the same rate
                // as a float.
                driverPanelClientRatingTextView.setText(String.format("%.1f", run.clientData.getRate()));
                driverPanelClientRating.setScore((float)run.clientData.getRate());
                driverPanelClientName.setText(String.format("%s %s", run.clientData.firstname, run.clientData.lastname));
                // Without a gender the icon keeps its previous drawable.
                if (run.clientData.gender != null)
                    driverPanelClientTaxiGender.setImageDrawable(run.clientData.gender.getDrawable(getContext()));
            }
        }

        // Runs after the price block so that, for SCHEDULED runs, it overwrites the time title and
        // time text set there with the client-waiting ones; a null run skips it and gets the
        // drop-off label.
        if(run != null && run.status.equals(RunRequest.Status.SCHEDULED)){
            driverPanelClientEstimatedTimeTitle.setText(Services.dico().getString("dico.driver.ongoingRun.clientWaiting"));
            driverPanelAction.setText(Services.dico().getString("dico.driver.ongoingRun.pickup").toUpperCase());
            driverPanelClientEstimatedTime.setText(run.getFormattedClientWaiting());
        } else {
            updateForPickup();
        }

        // Listeners and the price title are set whatever the run, even a null one.
        driverPanelAction.setOnClickListener(driverAction);
        driverPanelClientEstimatedPriceTitle.setText(Services.dico().getString("dico.driver.ongoingRun.estimatedPrice"));
        driverPanelDriverPhone.setOnClickListener(driverPhone);
        driverPanelDriverWhatsApp.setOnClickListener(driverWhatsApp);
    }

    /**
     * Sets only the main button's label, to the drop-off string; its listener and the other texts
     * stay as configureView left them.
     */
    public void updateForPickup(){
        driverPanelAction.setText(Services.dico().getString("dico.driver.ongoingRun.dropoff").toUpperCase());
    }
}
