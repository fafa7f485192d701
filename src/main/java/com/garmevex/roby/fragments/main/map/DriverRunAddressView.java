/*
 * Shows one address of a run with a matching icon and a title built from a dictionary string and
 * the client's first name. The run's status picks the address: the pickup (from) address while it
 * is SCHEDULED, the destination (to) for any other status. configure stores the run and fills the
 * views; onWazePressed reads that stored run and passes the same address's coordinates to
 * IntentBasics.startWaze, so a tap does nothing until configure has been called with a non-null
 * run.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.IntentBasics;

public class DriverRunAddressView extends RelativeLayout {

    @BindView(R.id.driver_run_location)
    AppCompatImageView driverRunLocation;
    @BindView(R.id.driver_run_address_title)
    TextView driverRunAddressTitle;
    @BindView(R.id.driver_run_address)
    TextView driverRunAddress;
    @BindView(R.id.driver_run_address_separator)
    View driverRunAddressSeparator;

    /**
     * Last run given to configure; stays null until then, and a later null argument leaves the
     * previous run in place.
     */
    private RunRequest runRequest;

    public DriverRunAddressView(Context context) {
        super(context);
        init(context);
    }

    public DriverRunAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DriverRunAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // inflate with attachToRoot true adds the layout under this view and returns this view, so
        // the bound fields are found among the inflated children; every constructor calls this, so
        // binding happens whichever one is used.
        ButterKnife.bind(this, inflater.inflate(R.layout.layout_driver_run_address, this, true));
    }

    public void configure(RunRequest runRequest) {
        if (runRequest != null) {
            this.runRequest = runRequest;

            // SCHEDULED selects the from address; every other status falls to default and selects
            // the to address.
            switch (runRequest.status) {
                case SCHEDULED:
                    driverRunLocation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_from_location));
                    // With dictionary string T and first name N the title becomes the upper-cased
                    // "T N"; clientData must be non-null here.
                    driverRunAddressTitle.setText(String.format("%s %s", Services.dico().getString("dico.driver.ongoingRun.fromAddressTitle"), runRequest.clientData.firstname).toUpperCase());
                    driverRunAddress.setText(runRequest.from.displayName(true));
                    break;
                default:
                    driverRunLocation.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_to_location));
                    driverRunAddressTitle.setText(String.format("%s %s", Services.dico().getString("dico.driver.ongoingRun.toAddressTitle"), runRequest.clientData.firstname).toUpperCase());
                    driverRunAddress.setText(runRequest.to.displayName(true));
                    break;
            }
        }
    }

    @OnClick(R.id.driver_run_address_waze)
    public void onWazePressed() {
        if (runRequest != null) {
            // Mirrors the branch in configure so the Waze target is the address shown; each
            // coordinate is passed in its String.valueOf form, e.g. 48.5 becomes "48.5".
            switch (runRequest.status) {
                case SCHEDULED:
                    IntentBasics.startWaze(getContext(), String.valueOf(runRequest.from.position.latitude), String.valueOf(runRequest.from.position.longitude));
                    break;
                default:
                    IntentBasics.startWaze(getContext(), String.valueOf(runRequest.to.position.latitude), String.valueOf(runRequest.to.position.longitude));
                    break;
            }
        }
    }
}
