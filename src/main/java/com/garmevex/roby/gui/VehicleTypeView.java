/*
 * A LinearLayout that shows one vehicle type as an image and a title. Each constructor inflates
 * vehicle_type_view into itself, binds the two child views, then fills them from type. Only the
 * constructor that takes a Vehicle.VehicleType sets type before init runs, so views built from XML
 * keep the inflated content. setType stores the value without redrawing the children.
 */
package com.garmevex.roby.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.api.model.Vehicle;

public class VehicleTypeView extends LinearLayout {

    @BindView(R.id.vehicle_image)
    ImageView vehicleImage;

    @BindView(R.id.vehicle_title)
    TextView vehicleTitle;

    private Vehicle.VehicleType type;

    public VehicleTypeView(Context context, Vehicle.VehicleType type) {
        super(context);
        // Must be assigned before init, because buildUI reads type during construction.
        this.type = type;
        init(context);
    }

    public VehicleTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VehicleTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Vehicle.VehicleType getType() {
        return type;
    }

    public void setType(Vehicle.VehicleType type) {
        this.type = type;
    }

    private void init(Context context) {
        // With attachToRoot true the children are added to this layout and inflate returns this
        // view, so binding against it finds them.
        View view = LayoutInflater.from(context).inflate(R.layout.vehicle_type_view, this, true);
        ButterKnife.bind(this, view);
        buildUI();
    }

    private void buildUI() {
        // A null type leaves the image and title as the layout inflated them.
        if (type != null) {
            vehicleImage.setImageResource(type.getImage());
            vehicleTitle.setText(type.getLocalizedName());
        }
    }
}
