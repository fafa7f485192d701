/*
 * Holds a driver's id, position with bearing and vehicle type as a JSON:API resource of type User,
 * and converts them into Google Maps values. The five-argument constructor builds the GeoPoint and
 * resolves the vehicle type from its string once. getVehicleIcon uses the type's icon, a fixed car
 * drawable when the type is null, or the default marker when no Context is given.
 */
package com.garmevex.roby.service.api.model;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.garmevex.roby.R;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "User")
public class DriverGeoPoint extends Resource {
    public String id;
    public GeoPoint position;
    public Vehicle.VehicleType vehicleType;

    /**
     * Leaves every field null, so position must be filled before getLatLng is called.
     */
    public DriverGeoPoint(){}

    public DriverGeoPoint(String id, double lt, double lg, double b, String vt) {
        this.id = id;
        position = new GeoPoint(lt, lg, b);
        vehicleType = Vehicle.VehicleType.getVehicleTypeFromString(vt);
    }

    public LatLng getLatLng() {
        return position.getLatLng();
    }

    public BitmapDescriptor getVehicleIcon(Context context) {
        // The Context check comes first because both resource-based branches need it.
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
