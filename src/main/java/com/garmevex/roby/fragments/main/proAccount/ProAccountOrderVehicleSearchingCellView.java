/*
 * Shows a run for which a vehicle is still being looked for. The cell has a spinning indicator,
 * the destination, the pickup date, and a line combining a vehicle or delivery label with the
 * estimated price. The constructors inflate and bind the layout, set the fixed searching text and
 * tint the indicator once. configureView then fills the run-dependent labels, and it attaches the
 * delete listener whether or not run is null.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.tools.date.DateFormat;

public class ProAccountOrderVehicleSearchingCellView extends RelativeLayout {

    @BindView(R.id.searching_label) public TextView searchingLabel;
    @BindView(R.id.activity_indicator) public ProgressBar activityIndicator;
    @BindView(R.id.delete_button) public ImageButton deleteButton;
    @BindView(R.id.container_view) public RelativeLayout containerView;
    @BindView(R.id.run_destination_label) TextView runDestinationLabel;
    @BindView(R.id.right_container) LinearLayout rightContainer;
    @BindView(R.id.desired_pickup_date_label) TextView desiredPickupDateLabel;
    @BindView(R.id.vehicle_info_label) TextView vehicleInfoLabel;

    public ProAccountOrderVehicleSearchingCellView(Context context) {
        super(context);
        init(context);
    }

    public ProAccountOrderVehicleSearchingCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProAccountOrderVehicleSearchingCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Runs for every constructor. The bind has to come first because the label and indicator
     * fields are set only by it.
     */
    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.pro_account_order_vehicle_searching_cell, this, true);
        ButterKnife.bind(this,view);

        searchingLabel.setText(Services.dico().getString("dico.client.pro.searching"));
        // SRC_IN keeps the drawable's shape and replaces its colors with the black_taxi color
        // resource, so the indeterminate spinner is drawn in that one color.
        activityIndicator.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black_taxi), PorterDuff.Mode.SRC_IN);
    }
    /**
     * For a non-null run, run.to and run.estimatedPrice must be non-null, as both are dereferenced
     * without checks.
     */
    public void configureView(RunRequest run, View.OnClickListener listener){
        if(run != null){
            runDestinationLabel.setText(run.to.displayName(false));
            desiredPickupDateLabel.setText(DateFormat.toDisplay(run.desiredPickupDate));
            // Both cases join a label and the price with " - ", so a sample name and a price text
            // give "Name - Price". Other run types leave the vehicle line unchanged.
            switch (run.type) {
                case RUN_TYPE_RIDE:

                    vehicleInfoLabel.setText(String.format("%s - %s",run.getVehicleSample().getLocalizedName(), run.estimatedPrice.getPrice()));
                    break;
                case RUN_TYPE_DELIVERY:
                    vehicleInfoLabel.setText(String.format("%s - %s",Services.dico().getString("dico.common.lists.runRequestCriteria.delivery.label"), run.estimatedPrice.getPrice()));
                    break;
            }

        }
        // This sits outside the null check, so the delete button gets the listener even for a null
        // run. A null listener keeps any earlier one.
        if(listener != null)
            deleteButton.setOnClickListener(listener);
    }

}
