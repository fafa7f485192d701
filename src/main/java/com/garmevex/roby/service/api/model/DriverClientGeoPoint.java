/*
 * Holds one map marker's id, a position with bearing and a vehicle type resolved once from a
 * string in the constructor, and turns them into Google Maps values. getVehicleIcon picks the
 * marker image: the type's own icon, a fixed car drawable when the type is null, or the library's
 * default marker when no Context is given.
 */
package com.garmevex.roby.service.api.model;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.garmevex.roby.R;

public class DriverClientGeoPoint {
    public String id;
    public GeoPoint position;
    public Vehicle.VehicleType vehicleType;

    public DriverClientGeoPoint(String idd, double lt, double lg, double b, String vt) {
        id = idd;
        position = new GeoPoint(lt, lg, b);
        vehicleType = Vehicle.VehicleType.getVehicleTypeFromString(vt);
    }

    public LatLng getLatLng() {
        return position.getLatLng();
    }

    public BitmapDescriptor getVehicleIcon(Context context) {
        // Without a Context no resource can be loaded, so the stock marker is returned and callers
        // still get an icon.
        if (context != null){
            if (vehicleType == null) {
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_car);
            } else {
                return vehicleType.getMapIcon(context);
            }
        } else {
            return BitmapDescriptorFactory.defaultMarker();
        }
    }
}
