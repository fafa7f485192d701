/*
 * Binds DriverMapFragment's fields to views in its layout and later releases them. The constructor
 * finds each required child under source by id and type and assigns it to the fragment. unbind()
 * clears those fields and the stored fragment, and a second call throws.
 */
package com.garmevex.roby.fragments.main.map;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.garmevex.roby.R;
import com.garmevex.roby.gui.text.BottomDebugView;

public class DriverMapFragment_ViewBinding implements Unbinder {
    private DriverMapFragment target;

    /**
     * Each lookup throws if the id is missing under source or the view has another type, and the
     * message quotes the field description.
     */
    public DriverMapFragment_ViewBinding(DriverMapFragment target, View source) {
        this.target = target;

        target.driverRunAddressPopupView = Utils.findRequiredViewAsType(source, R.id.driver_map_address_view, "field 'driverRunAddressPopupView'", DriverRunAddressPopupView.class);
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMapView'", MapView.class);
        target.driverMapConfirmPickupView = Utils.findRequiredViewAsType(source, R.id.driver_map_confirm_pickup_view, "field 'driverMapConfirmPickupView'", DriverRunConfirmPickupPopupView.class);
        target.bottomDebugView = Utils.findRequiredViewAsType(source, R.id.bottom_debug_view, "field 'bottomDebugView'", BottomDebugView.class);
        target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomSheet'", LinearLayout.class);
        target.driverPanel = Utils.findRequiredViewAsType(source, R.id.driver_frame, "field 'driverPanel'", DriverView.class);
        target.driverRunAddressView = Utils.findRequiredViewAsType(source, R.id.driver_run_address_view, "field 'driverRunAddressView'", DriverRunAddressView.class);
    }

    @Override
    public void unbind() {
        DriverMapFragment target = this.target;
        // Clearing target before the fields means any later unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the fragment no longer refers to the map, the panels or the popup views.
        // Code that reads these fields must not run after unbinding.
        target.driverRunAddressPopupView = null;
        target.mMapView = null;
        target.driverMapConfirmPickupView = null;
        target.bottomDebugView = null;
        target.bottomSheet = null;
        target.driverPanel = null;
        target.driverRunAddressView = null;
    }
}
