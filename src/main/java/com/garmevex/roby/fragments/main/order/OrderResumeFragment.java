/*
 * Fills an order summary screen from the current run request, covering pickup date, price,
 * duration, both addresses, vehicle or delivery type, seat range and the favorite-driver marker.
 * onCreate picks the layout. onCreateView builds the view through the base class and binds the
 * annotated fields. onViewCreated then writes into those fields, so the views must be bound before
 * that point. Addresses come from the REBUDatas singleton's runRequest, while every other value
 * comes from getRunRequest(). Nothing is written when getRunRequest() returns null.
 */
package com.garmevex.roby.fragments.main.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.REBUDatas;
import com.garmevex.roby.fragments.BaseFragment;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.Vehicle;
import com.garmevex.roby.tools.date.DateFormat;

import java.util.Locale;

public class OrderResumeFragment extends BaseFragment {

    /**
     * Each view field is assigned by OrderResumeFragment_ViewBinding when onCreateView calls
     * ButterKnife.bind, and is null before that.
     */
    @BindView(R.id.date)
    TextView date;

    @BindView(R.id.id_ticket)
    TextView idTicket;

    @BindView(R.id.from_address)
    TextView fromAddress;

    @BindView(R.id.from_city)
    TextView fromCity;

    @BindView(R.id.to_address)
    TextView toAddress;

    @BindView(R.id.to_city)
    TextView toCity;

    @BindView(R.id.vehicle_type)
    TextView vehicleType;

    @BindView(R.id.nb_seats)
    TextView nbSeats;

    @BindView(R.id.price)
    TextView price;

    @BindView(R.id.estimated_duration)
    TextView estimatedDuration;

    @BindView(R.id.car_icon)
    ImageView carIcon;

    @BindView(R.id.favorite_image)
    ImageView favoriteImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the layout resource in the inherited idLayout field, which is set here so that it
        // is in place before onCreateView runs.
        idLayout = R.layout.fragment_order_resume;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no run request, every view keeps the text and image it has in the layout.
        if(getRunRequest() != null) {
            if(getRunRequest().delayed) {
                // Exactly one of the delayed or instant summary keys is applied, and then the
                // shared summary key is always applied after it.
                setUI("dico.client.runRequest.requestSummary.delayed");
            } else {
                setUI("dico.client.runRequest.requestSummary.instant");
            }
            setUI("dico.client.runRequest.requestSummary");
            // The date and the price are written only when present; otherwise the layout text
            // stays.
            if (getRunRequest().desiredPickupDate != null) {
                date.setText(DateFormat.toDisplay(getRunRequest().desiredPickupDate));
            }
            if(getRunRequest().estimatedPrice!=null)
                price.setText(getRunRequest().estimatedPrice.getPrice());
            // Formatting with "%s" turns whatever getDistanceTime(false) returns into its string
            // form, so a null result would show as the text "null".
            estimatedDuration.setText(String.format("%s", getRunRequest().getDistanceTime(false)));
            // The city line is filled only when the place has a region, so an address can appear
            // without a city.
            if (REBUDatas.getInstance().runRequest.from != null) {
                fromAddress.setText(REBUDatas.getInstance().runRequest.from.displayName(false));
                if (REBUDatas.getInstance().runRequest.from.region != null)
                    fromCity.setText(REBUDatas.getInstance().runRequest.from.region.getDisplayedAddress());
            }
            if (REBUDatas.getInstance().runRequest.to != null) {
                toAddress.setText(REBUDatas.getInstance().runRequest.to.displayName(false));
                if (REBUDatas.getInstance().runRequest.to.region != null)
                    toCity.setText(REBUDatas.getInstance().runRequest.to.region.getDisplayedAddress());
            }
            // A delivery shows a dictionary label and the delivery drawable. A ride shows the
            // vehicle type's name and image, but leaves the icon unchanged when getImage returns
            // -1. Any other type leaves both views untouched.
            if (getRunRequest().type == RunRequest.RunType.RUN_TYPE_DELIVERY) {
                vehicleType.setText(Services.dico().getString("dico.common.lists.runRequestCriteria.delivery.label"));
                carIcon.setImageResource(R.drawable.ic_delivery);
            } else if (getRunRequest().type == RunRequest.RunType.RUN_TYPE_RIDE) {
                vehicleType.setText(getRunRequest().getVehicleType().getLocalizedName());
                int image = getRunRequest().getVehicleType().getImage();
                if (image != -1)
                    carIcon.setImageResource(image);
            }
            if (getRunRequest().getVehicleSample() != null) {
                // Seats are shown as a range starting at one, so maxSeats 4 displays "1-4".
                nbSeats.setText(String.format(Locale.getDefault(), "1-%s", getRunRequest().getVehicleSample().maxSeats));
            }
            // The favorite icon is hidden only when a criteria list exists and lacks the
            // favorite-drivers entry; a null list leaves it visible.
            if (
                    getRunRequest().desiredCriterias != null
                    &&
                    !(getRunRequest().desiredCriterias).contains(Vehicle.VehicleServiceType.VehicleServiceTypeFavoriteDrivers))
                favoriteImage.setVisibility(View.GONE);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens here so that the fields are set before onViewCreated reads them.
        ButterKnife.bind(this, view);

        return view;
    }



    /**
     * Picks a color in priority order: delivery first, then any CPAM or PMR criterion, then
     * delayed or instant. For example, a delayed ride whose criteria include PMR gets the CPAM/PMR
     * color rather than the delayed one. The loop requires desiredCriterias to be non-null for
     * non-delivery requests, or it throws NullPointerException.
     */
    private int colorForCurrentRunrequest(){

        if(getRunRequest().type == RunRequest.RunType.RUN_TYPE_DELIVERY){
            return Color.parseColor("#42B9F4");
        }else{

            for (Vehicle.VehicleServiceType currentInstanceCriteria : getRunRequest().desiredCriterias) {
                if( currentInstanceCriteria.equals(Vehicle.VehicleServiceType.VehicleServiceTypeCPAM) || currentInstanceCriteria.equals(Vehicle.VehicleServiceType.VehicleServiceTypePMR)) {
                    return Color.parseColor("#FFA9FF");
                }
            }

            if(getRunRequest().delayed) {
                return Color.parseColor("#F97640"); // ORANGE
            }else{
                return Color.parseColor("#6AEF83");
                // GREEN
            }

        }

    }

}
