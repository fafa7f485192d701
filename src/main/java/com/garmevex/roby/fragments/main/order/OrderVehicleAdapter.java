/*
 * Lists vehicle choices in a RecyclerView in one of two modes, picked by the constructor: an array
 * of price ranges or a list of vehicle types. onBindViewHolder and getItemCount both check data
 * first and fall back to vehiclesSample only when data is null. Each row inflates
 * layout_order_vehicle_item, is filled by one of the holder's bind overloads and reports clicks as
 * an adapter position to the listener. Every bind ends with setActive(false), so rows start greyed
 * until a caller marks one active.
 */
package com.garmevex.roby.fragments.main.order;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.Vehicle;

import java.util.ArrayList;

public class OrderVehicleAdapter extends RecyclerView.Adapter<OrderVehicleAdapter.ViewHolder> {

    /**
     * This listener is handed to every holder on each bind.
     */
    private OnItemClickListener             mItemClickListener;
    /**
     * The context is read by ViewHolder.setActive to resolve color resources.
     */
    public  Context mContext;
    private RunRequest.PriceRangeValue[]    data;
    private ArrayList<Vehicle.VehicleType> vehiclesSample;

    /**
     * Price-range mode; vehiclesSample stays null here.
     */
    public OrderVehicleAdapter(Context context, RunRequest.PriceRangeValue[] data, OnItemClickListener itemClickListener) {
        this.data = data;
        this.mContext = context;
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Vehicle-type mode; data stays null, which is what selects this mode in onBindViewHolder and
     * getItemCount.
     */
    public OrderVehicleAdapter(Context context, ArrayList<Vehicle.VehicleType> vehiclesSample, OnItemClickListener itemClickListener) {
        this.vehiclesSample = vehiclesSample;
        this.mContext = context;
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Receives the clicked row's adapter position, not an item.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.car_icon)
        public AppCompatImageView  carIcon;
        @BindView(R.id.car_type)
        public TextView            carType;
        @BindView(R.id.users_icon)
        public AppCompatImageView  usersIcon;
        @BindView(R.id.users_label)
        public TextView            usersLabel;
        @BindView(R.id.price_range_title)
        public TextView            pricerangeTitle;
        @BindView(R.id.price_range_subtitle)
        public TextView            pricerangeSubtitle;
        @BindView(R.id.price_range_local_subtitle)
        public TextView            pricerangeLocalSubtitle;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * When inactive, labels are colored light_gray and icons are tinted light_gray with
         * SRC_ATOP. When active, they use black_taxi, with mandarine for the price title. The
         * local price subtitle's color is not changed in either branch.
         */
        public void setActive(boolean active) {
            if (!active) {
                carType.setTextColor(mContext.getResources().getColor(R.color.light_gray));
                carIcon.setColorFilter(mContext.getResources().getColor(R.color.light_gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
                usersLabel.setTextColor(mContext.getResources().getColor(R.color.light_gray));
                usersIcon.setColorFilter(mContext.getResources().getColor(R.color.light_gray), android.graphics.PorterDuff.Mode.SRC_ATOP);
                pricerangeTitle.setTextColor(mContext.getResources().getColor(R.color.light_gray));
                pricerangeTitle.setTextColor(mContext.getResources().getColor(R.color.light_gray));
                pricerangeSubtitle.setTextColor(mContext.getResources().getColor(R.color.light_gray));
            } else {
                carType.setTextColor(mContext.getResources().getColor(R.color.black_taxi));
                carIcon.setColorFilter(mContext.getResources().getColor(R.color.black_taxi), android.graphics.PorterDuff.Mode.SRC_ATOP);
                usersLabel.setTextColor(mContext.getResources().getColor(R.color.black_taxi));
                usersIcon.setColorFilter(mContext.getResources().getColor(R.color.black_taxi), android.graphics.PorterDuff.Mode.SRC_ATOP);
                pricerangeTitle.setTextColor(mContext.getResources().getColor(R.color.mandarine));
                pricerangeSubtitle.setTextColor(mContext.getResources().getColor(R.color.black_taxi));
            }
        }

        public void bind(final RunRequest.PriceRangeValue data, final OnItemClickListener listener) {
            // The range's name is turned into a vehicle type that supplies the icon, the localized
            // label and the tag, and the tag holds the same drawable id as the icon.
            Vehicle.VehicleType vehicleType = Vehicle.VehicleType.getVehicleTypeFromString(data.name);
            carIcon.setImageResource(Vehicle.VehicleType.getVehicleTypeFromString(data.name).getImage());
            carIcon.setTag(vehicleType.getImage());
            carType.setText(vehicleType.getLocalizedName());
            // Ride rows show the seat views and delivery rows hide them; any other run type keeps
            // whatever visibility a recycled holder had from its last bind.
            switch (data.runType) {
                case RUN_TYPE_RIDE: {
                    usersLabel.setVisibility(View.VISIBLE);
                    usersIcon.setVisibility(View.VISIBLE);
                    break;
                }
                case RUN_TYPE_DELIVERY: {
                    usersLabel.setVisibility(View.GONE);
                    usersIcon.setVisibility(View.GONE);
                    break;
                }
            }
            // The seat text is set even when the seat views are hidden; for example, maxSeats 5
            // gives "1-5".
            usersLabel.setText("1-" + data.maxSeats);
            pricerangeTitle.setText(data.getDescription().toUpperCase());
            pricerangeSubtitle.setText(data.getPrice());
            pricerangeLocalSubtitle.setText(data.getLocalPrice());
            // The local price line is hidden when its text is empty, for example when
            // getLocalPrice gives "", and its visibility is set on every bind because holders are
            // reused.
            if (pricerangeLocalSubtitle.length() == 0)
                pricerangeLocalSubtitle.setVisibility(View.GONE);
            else
                pricerangeLocalSubtitle.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than at bind time, so it follows
                    // later moves; RecyclerView returns NO_POSITION (-1) if the row has been
                    // removed.
                    listener.onItemClick(getAdapterPosition());
                }
            });
            setActive(false);
        }

        /**
         * Vehicle-type mode: only VehicleTypeDelivery hides the seat views, and the seat count
         * comes from the configured vehicle sample of that type.
         */
        public void bind(final Vehicle.VehicleType vehicleType, final OnItemClickListener listener) {
            carIcon.setImageResource(vehicleType.getImage());
            carIcon.setTag(vehicleType.getImage());
            carType.setText(vehicleType.getLocalizedName());
            switch (vehicleType) {
                case VehicleTypeDelivery: {
                    usersLabel.setVisibility(View.GONE);
                    usersIcon.setVisibility(View.GONE);
                    break;
                }
                default: {
                    usersLabel.setVisibility(View.VISIBLE);
                    usersIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }
            usersLabel.setText("1-" + Services.config().getVehicleSampleFromType(vehicleType).maxSeats);
            // There is no price in this mode, so all price views are hidden.
            pricerangeTitle.setVisibility(View.GONE);
            pricerangeSubtitle.setVisibility(View.GONE);
            pricerangeLocalSubtitle.setVisibility(View.GONE);
            pricerangeLocalSubtitle.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
            setActive(false);
        }

    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches it itself.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_order_vehicle_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The mode is chosen on each bind by whether data is null, matching the same check in
     * getItemCount.
     */
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (data == null)
            holder.bind(vehiclesSample.get(position), mItemClickListener);
        else
            holder.bind(data[position], mItemClickListener);
    }

    @Override
    public int getItemCount() {
        if (data != null)
            return data.length;
        return vehiclesSample.size();
    }

}
