/*
 * Shows a horizontal carousel of vehicle options with a text description of the centred option
 * below it. The options come from the estimated pricing of a RunRequest, or, when null is passed,
 * from the vehicle samples in the shared config. configureView must run first: it keeps the
 * request, installs the adapter, picks a starting item and fills in the description. After that
 * the picker calls back into this view. A scroll start marks the leaving item inactive, and an
 * item change marks the new one active and updates the description. getRunType and getVehicleType
 * read the picker's current position against the same lists.
 */
package com.garmevex.roby.fragments.main.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.fragments.main.order.OrderVehicleAdapter;
import com.garmevex.roby.fragments.main.order.ScaleTransformer;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.Vehicle;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class OrderVehicleView extends LinearLayout implements DiscreteScrollView.ScrollStateChangeListener<OrderVehicleAdapter.ViewHolder>,
        DiscreteScrollView.OnItemChangedListener<OrderVehicleAdapter.ViewHolder> {

    @BindView(R.id.picker) DiscreteScrollView itemPicker;
    @BindView(R.id.main_container) LinearLayout mainContainer;
    @BindView(R.id.vehicle_description) AppCompatTextView vehicleDescription;

    private OrderVehicleAdapter adapter;
    private RunRequest runRequest;

    public OrderVehicleView(Context context) {
        super(context);
        init(context);
    }

    public OrderVehicleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderVehicleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true the inflater returns this view, so the binding searches this
        // view's own inflated children.
        ButterKnife.bind(this, layoutInflater.inflate(R.layout.layout_order_vehicle, this, true));
        itemPicker.setOrientation(DSVOrientation.HORIZONTAL);
        itemPicker.addOnItemChangedListener(this);
        // Switching items takes 150 milliseconds.
        itemPicker.setItemTransitionTimeMillis(150);
        itemPicker.addScrollStateChangeListener(this);
        // Items are scaled by position, down to a minimum of 0.6 of full size.
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.6f)
                .build());
    }

    public void configureView(RunRequest runRequest) {
        if(runRequest != null) {
            // Kept so that the getters and callbacks can resolve positions against this request's
            // pricing.
            this.runRequest = runRequest;
            if (runRequest.estimatedPricing != null) {
                adapter = new OrderVehicleAdapter(getContext(), runRequest.estimatedPricing, new OrderVehicleAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Tapping an item animates the picker to it.
                        itemPicker.smoothScrollToPosition(position);
                    }
                });
                itemPicker.setAdapter(adapter);
                // With more than two options the picker opens on the second one, so for three
                // priced entries it starts at index 1. With one or two it stays at index 0.
                if (runRequest.estimatedPricing.length > 2) {
                    itemPicker.scrollToPosition(1);
                    // Called directly with no holder, so the description is filled in at once; the
                    // null check on the holder in the callback allows this.
                    onCurrentItemChanged(null, 1);
                } else if (runRequest.estimatedPricing.length > 0) {
                    onCurrentItemChanged(null, 0);
                }
            }
        }else{
            // When no request is given, the config's vehicle samples fill the picker instead.
            adapter = new OrderVehicleAdapter(getContext(), Services.config().getVehicleSamples(), new OrderVehicleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    itemPicker.smoothScrollToPosition(position);
                }
            });
            itemPicker.setAdapter(adapter);
            if (Services.config().getVehicleSamples().size() > 2) {
                itemPicker.scrollToPosition(1);
                onCurrentItemChanged(null, 1);
            } else if (Services.config().getVehicleSamples().size() > 0) {
                onCurrentItemChanged(null, 0);
            }
        }
    }

    public RunRequest.RunType getRunType() {
        // The current picker position indexes estimatedPricing whenever a request with pricing is
        // set. Without one the result is always RUN_TYPE_RIDE.
        return runRequest != null && runRequest.estimatedPricing != null ? runRequest.estimatedPricing[itemPicker.getCurrentItem()].runType : RunRequest.RunType.RUN_TYPE_RIDE;
    }

    public Vehicle.VehicleType getVehicleType() {
        // A negative position gives null without reading either list.
        if(itemPicker.getCurrentItem() >= 0) {
            // A priced entry at the position wins. If there is none, for example position 3 with
            // three priced entries, or if the entry is null, the sample at the same index is used.
            if(runRequest != null && runRequest.estimatedPricing != null && itemPicker.getCurrentItem() < runRequest.estimatedPricing.length) {
                RunRequest.PriceRangeValue runRequestVehicleSelected = runRequest.estimatedPricing[itemPicker.getCurrentItem()];
                // The priced entry's name is turned into a vehicle type.
                if(runRequestVehicleSelected != null)return Vehicle.VehicleType.getVehicleTypeFromString(runRequestVehicleSelected.name);
            }
            if(Services.config().getVehicleSamples() != null && Services.config().getVehicleSamples().size() > itemPicker.getCurrentItem()) {
                return Services.config().getVehicleSamples().get(itemPicker.getCurrentItem());
            }
        }

        // Null when neither list covers the current position.
        return null;
    }


    @Override
    public void onCurrentItemChanged(OrderVehicleAdapter.ViewHolder viewHolder, int adapterPosition) {
        // Resolves the new position against the pricing when a request is held, otherwise against
        // the samples.
        if(runRequest != null) {
            RunRequest.PriceRangeValue runRequestVehicleSelected = runRequest.estimatedPricing[adapterPosition];
            // The holder is null when configureView calls this method, so activation then falls to
            // the picker's own later callbacks.
            if (viewHolder != null) viewHolder.setActive(true);
            Vehicle.VehicleType vehicleTypeSelected = Vehicle.VehicleType.getVehicleTypeFromString(runRequestVehicleSelected.name);
            if (vehicleTypeSelected != null) vehicleDescription.setText(vehicleTypeSelected.getDescription());
            else vehicleDescription.setText("-");
        }else{
            Vehicle.VehicleType vehicleTypeSelected = Services.config().getVehicleSamples().get( adapterPosition);
            if (viewHolder != null) viewHolder.setActive(true);
            if (vehicleTypeSelected != null) vehicleDescription.setText(vehicleTypeSelected.getDescription());
            else vehicleDescription.setText("-");
        }
    }

    @Override
    public void onScrollStart(OrderVehicleAdapter.ViewHolder viewHolder, int adapterPosition) {
        // The item being scrolled away from is marked inactive; onCurrentItemChanged marks the
        // next current item active.
        viewHolder.setActive(false);
    }

    @Override
    public void onScroll(float scrollPosition, int currentPosition, int newPosition, OrderVehicleAdapter.ViewHolder currentHolder, OrderVehicleAdapter.ViewHolder newCurrent) {

    }

    @Override
    public void onScrollEnd(OrderVehicleAdapter.ViewHolder viewHolder, int adapterPosition) {

    }
}
