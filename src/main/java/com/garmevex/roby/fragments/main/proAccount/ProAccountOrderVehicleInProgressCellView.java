/*
 * Shows one run that is still in progress as a list cell, with a colored side bar and status text
 * chosen from the run's status. The constructors inflate and bind the layout, and configureView
 * then sets the pickup date, status, destination, vehicle and driver lines. Each optional line is
 * first made visible and then hidden when its data is missing. The delete button is hidden before
 * the status decides whether to show it, so calling configureView again for another run keeps no
 * state from the last one. A null run leaves the cell unchanged.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.date.DateFormat;

public class ProAccountOrderVehicleInProgressCellView extends RelativeLayout {

    @BindView(R.id.vehicle_info_label) public TextView vehicleInfoLabel;
    @BindView(R.id.container_view) public RelativeLayout containerView;
    @BindView(R.id.run_destination_label) TextView runDestinationLabel;
    @BindView(R.id.desired_pickup_date_label) TextView desiredPickupDateLabel;
    @BindView(R.id.driver_info_label) TextView driverInfoLabel;
    @BindView(R.id.left_status_view) View leftStatusView;
    @BindView(R.id.status_label) TextView statusLabel;
    @BindView(R.id.delete_button) ImageButton deleteButton;

    public ProAccountOrderVehicleInProgressCellView(Context context) {
        super(context);
        init(context);
    }

    public ProAccountOrderVehicleInProgressCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProAccountOrderVehicleInProgressCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Inflates the layout into this view and binds the fields before the placeholder is set; until
     * the bind runs, the label fields are still null.
     */
    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.pro_account_order_vehicle_in_progress_cell, this, true);
        ButterKnife.bind(this,view);

        vehicleInfoLabel.setText("-");
    }
    /**
     * Of the three listeners, only deleteAction is attached. run.to and run.status must be
     * non-null, as both are dereferenced without checks.
     */
    public void configureView(RunRequest run, View.OnClickListener listener,View.OnClickListener distanceListener, View.OnClickListener deleteAction){
        if(run != null){
            desiredPickupDateLabel.setText(DateFormat.toDisplay(run.desiredPickupDate));
            int color;
            // A null deleteAction keeps any listener set by an earlier call rather than clearing
            // it.
            if(deleteAction != null)
                deleteButton.setOnClickListener(deleteAction);

            // Hidden by default, so the button is visible only when a case below sets it so.
            deleteButton.setVisibility(View.GONE);
            // Every branch, including default, assigns both color and status text, so color is
            // always set after the switch. Statuses not listed fall into default and get the
            // cancelled text.
            switch (run.status){
                case SCHEDULED:
                    color = Color.parseColor("#02BDFF");
                    statusLabel.setText(Services.dico().getString("dico.client.pro.driverApproaching"));
                    break;
                case NOTIFYING:
                case NOTIFIED:
                    color = Color.parseColor("#BCA100");
                    statusLabel.setText(Services.dico().getString("dico.client.pro.searching"));
                    // NOTIFYING and NOTIFIED are the only statuses that show the delete button.
                    deleteButton.setVisibility(View.VISIBLE);
                    break;
                case CLIENT_PICKED_UP:
                    color = Color.parseColor("#DE585B");
                    statusLabel.setText(Services.dico().getString("dico.client.pro.ongoing"));
                    break;
                case CLIENT_DROPPED_OFF:
                case PAYMENT_PENDING:
                case CLIENT_PAYMENT_VALIDATED:
                case DRIVER_PAYMENT_VALIDATED:
                case DRIVER_RATING_COMPLETED:
                case CLIENT_RATING_COMPLETED:
                case COMPLETED:
                    color = Color.parseColor("#3AB54B");
                    statusLabel.setText(Services.dico().getString("dico.client.pro.completed"));
                    break;
                default:
                    color = Color.parseColor("#484848");
                    statusLabel.setText(Services.dico().getString("dico.client.pro.cancelled"));

            }
            // Upper-cases whatever text the switch set; for example, a dictionary value "Ongoing"
            // becomes "ONGOING".
            statusLabel.setText(statusLabel.getText().toString().toUpperCase());
            leftStatusView.setBackgroundColor(color);
            runDestinationLabel.setText(run.to.displayName(false));
            // Made visible before the checks, so a label hidden by an earlier call reappears when
            // this run has vehicle data.
            vehicleInfoLabel.setVisibility(VISIBLE);
            // Falls back from the assigned vehicle (type name and plate, such as "Name - Plate")
            // to the requested vehicle type alone. When neither is known, the label is hidden.
            if(run.vehicle != null ){
                vehicleInfoLabel.setText(String.format("%s - %s",run.vehicle.vehicleType.getLocalizedName(), run.vehicle.vehicleLicencePlate));
            } else if(run.vehicleType != null){
                vehicleInfoLabel.setText(run.getVehicleType().getLocalizedName());
            } else {
               vehicleInfoLabel.setVisibility(GONE);
            }

            driverInfoLabel.setVisibility(VISIBLE);
            // Shows the first and last name separated by a space; with no driver data, the label
            // is hidden.
            if(run.driverData != null){
                driverInfoLabel.setText(String.format("%s %s", run.driverData.firstname,run.driverData.lastname));
            } else {
                driverInfoLabel.setVisibility(GONE);
            }
        }
    }

}
