/*
 * Shows one pending run as a list cell with its destination, a vehicle or delivery label, a
 * passenger range and a delete button. The constructors inflate and bind the layout and set "-"
 * placeholders. configureView then fills the labels according to the run type. The RIDE and
 * DELIVERY branches each set the visibility of the passenger icon and label, so configuring a cell
 * first for a delivery and then for a ride shows them again.
 */
package com.garmevex.roby.fragments.main.proAccount;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;

public class ProAccountOrderVehiclePendingCellView extends RelativeLayout {

    @BindView(R.id.vehicle_name_label) public TextView vehicleNameLabel;
    @BindView(R.id.logo_users_imageView) public ImageView usersImageView;
    @BindView(R.id.passengers_text_label) public TextView usersLabel;
    @BindView(R.id.delete_button) public ImageButton deleteButton;
    @BindView(R.id.container_view) public RelativeLayout containerView;
    @BindView(R.id.run_destination_label) TextView runDestinationLabel;

    public ProAccountOrderVehiclePendingCellView(Context context) {
        super(context);
        init(context);
    }

    public ProAccountOrderVehiclePendingCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProAccountOrderVehiclePendingCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * The bind must come before the placeholder text, since the fields are set only by it.
     */
    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.pro_account_order_vehicle_pending_cell, this, true);
        ButterKnife.bind(this,view);

        vehicleNameLabel.setText("-");
        usersLabel.setText("-");
    }
    /**
     * A null run leaves the cell untouched; otherwise run.to must be non-null.
     */
    public void configureView(RunRequest run, View.OnClickListener listener){
        if(run != null){
            runDestinationLabel.setText(run.to.displayName(false));
            // A null listener leaves any earlier click handler in place.
            if(listener != null)
                deleteButton.setOnClickListener(listener);

            // A run type matching neither case changes no labels, keeping the placeholders or the
            // previous run's text.
            switch (run.type) {
                case RUN_TYPE_RIDE:
                    vehicleNameLabel.setText(run.getVehicleSample().getLocalizedName());
                    // Shows the seat range from one to the sample's maximum; for example, maxSeats
                    // 4 gives "1-4".
                    usersLabel.setText("1-"+run.getVehicleSample().maxSeats);
                    usersImageView.setVisibility(VISIBLE);
                    usersLabel.setVisibility(VISIBLE);
                    break;
                case RUN_TYPE_DELIVERY:
                    // For deliveries, the passenger icon and count are hidden, and the label shows
                    // the delivery text instead of a vehicle name.
                    vehicleNameLabel.setText(Services.dico().getString("dico.common.lists.runRequestCriteria.delivery.label"));
                    usersImageView.setVisibility(GONE);
                    usersLabel.setVisibility(GONE);
                    break;
            }
        }
    }
}
