/*
 * Shows one finished run as a list cell. Each constructor inflates the same layout into the view
 * and binds its labels, and configureView then fills them from a RunRequest. init sets placeholder
 * text so an unconfigured cell still shows something, and configureView overwrites it. A null run
 * leaves the cell as it was.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;

public class ProAccountOrderVehicleFinishedCellView extends RelativeLayout {

    @BindView(R.id.vehicle_info_label) public TextView vehicleInfoLabel;
    @BindView(R.id.done_label) public TextView doneLabel;
    @BindView(R.id.container_view) public RelativeLayout containerView;
    @BindView(R.id.run_destination_label) TextView runDestinationLabel;

    public ProAccountOrderVehicleFinishedCellView(Context context) {
        super(context);
        init(context);
    }

    public ProAccountOrderVehicleFinishedCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProAccountOrderVehicleFinishedCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * All three constructors call this. Passing true as the third argument attaches the inflated
     * layout to this view, so the cell is its own root. ButterKnife.bind must run before any label
     * is touched, because the fields stay null until it does.
     */
    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.pro_account_order_vehicle_finished_cell, this, true);
        ButterKnife.bind(this,view);

        vehicleInfoLabel.setText("-");
        doneLabel.setText(Services.dico().getString("dico.client.pro.runEnded"));
    }
    public void configureView(RunRequest run){
        if(run != null){
            // The dictionary key ends in the run's status type, so a type of X reads
            // "dico.client.runRequestList.status.X". This replaces the run-ended text set in init.
            doneLabel.setText(Services.dico().getString("dico.client.runRequestList.status."+run.status.type));
            runDestinationLabel.setText(run.to.displayName(false));
            // When a vehicle is present, run.driverData is also read, so both must be non-null
            // here. The four parts are waiting time, vehicle type name, driver short id and plate,
            // joined by " - ".
            if(run.vehicle != null ){
                vehicleInfoLabel.setText(String.format("%s - %s - %s - %s", run.getFormattedClientWaiting(),run.vehicle.vehicleType.getLocalizedName(), run.driverData.shortId, run.vehicle.vehicleLicencePlate));
            } else {
                // The label is cleared rather than left at "-", so a second call for a run without
                // a vehicle drops the previous run's text.
                vehicleInfoLabel.setText("");
            }

        }
    }
}
