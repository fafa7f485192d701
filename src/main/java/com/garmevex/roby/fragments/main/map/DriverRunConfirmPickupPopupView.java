/*
 * Fills a confirm-pickup popup for a run: it attaches the caller's accept and dismiss listeners to
 * the two buttons, then picks nearby or far texts by comparing the driver's current GPS location
 * with the run's pickup point. The choice is made once, inside configure, so the texts do not
 * follow the driver's movement while the popup is open; configure must be called again to refresh
 * them. With a null run, nothing happens: the buttons get no listeners and the texts stay as the
 * layout set them.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;

public class DriverRunConfirmPickupPopupView extends RelativeLayout {

    @BindView(R.id.driver_run_confirm_icon)
    ImageView driverRunConfirmIcon;
    @BindView(R.id.driver_run_confirm_title)
    TextView driverRunConfirmTitle;
    @BindView(R.id.driver_run_confirm_subtitle)
    TextView driverRunConfirmSubtitle;
    @BindView(R.id.driver_run_confirm_accept_button)
    AppCompatButton driverRunConfirmAcceptButton;
    @BindView(R.id.driver_run_confirm_deny_button)
    AppCompatButton driverRunConfirmDenyButton;
    @BindView(R.id.driver_address_popup)
    FrameLayout driverAddressPopup;

    public DriverRunConfirmPickupPopupView(Context context) {
        super(context);
        init(context);
    }

    public DriverRunConfirmPickupPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DriverRunConfirmPickupPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // The layout is attached under this view and bound from every constructor, so the fields
        // are set before configure.
        ButterKnife.bind(this, inflater.inflate(R.layout.layout_driver_run_confirm_pickup_popup, this, true));
    }

    /**
     * onClickListener goes to the accept button and dismissListener to the deny button; the view
     * only forwards taps, and the caller decides what they do.
     */
    public void configure(RunRequest runRequest, View.OnClickListener onClickListener, View.OnClickListener dismissListener){
        if(runRequest != null){
            driverRunConfirmAcceptButton.setOnClickListener(onClickListener);
            driverRunConfirmDenyButton.setOnClickListener(dismissListener);

            // Location serves only to hold the pickup coordinates so that distanceTo can compute
            // the distance in meters.
            Location fromLocation = new Location("");
            fromLocation.setLatitude(runRequest.from.position.latitude);
            fromLocation.setLongitude(runRequest.from.position.longitude);

            // distanceTo returns meters, so the configured minimum is compared as meters; the test
            // is inclusive, e.g. with a limit of 200 a pickup exactly 200 m away is nearby and
            // 200.5 m is far.
            if(fromLocation.distanceTo(Services.gpsService().myLocation) <= Services.config().getDriverPickupValidationMinDistance()) { //nearby
                // Titles and button labels are upper-cased dictionary strings; subtitles keep
                // their case.
                driverRunConfirmTitle.setText(Services.dico().getString("dico.driver.ongoingRun.popinPickupConfirmation.nearby.title").toUpperCase());
                driverRunConfirmSubtitle.setText(Services.dico().getString("dico.driver.ongoingRun.popinPickupConfirmation.nearby.subtitle"));
                driverRunConfirmAcceptButton.setText(Services.dico().getString("dico.driver.ongoingRun.popinPickupConfirmation.nearby.actions.yes").toUpperCase());
                driverRunConfirmDenyButton.setText(Services.dico().getString("dico.driver.ongoingRun.popinPickupConfirmation.nearby.actions.no").toUpperCase());
            } else { //far
                driverRunConfirmTitle.setText(Services.dico().getString("dico.driver.ongoingRun.popinPickupConfirmation.far.title").toUpperCase());
                driverRunConfirmSubtitle.setText(Services.dico().getString("dico.driver.ongoingRun.popinPickupConfirmation.far.subtitle"));
                driverRunConfirmAcceptButton.setText(Services.dico().getString("dico.driver.ongoingRun.popinPickupConfirmation.far.actions.yes").toUpperCase());
                driverRunConfirmDenyButton.setText(Services.dico().getString("dico.driver.ongoingRun.popinPickupConfirmation.far.actions.no").toUpperCase());
            }
        }
    }
}
