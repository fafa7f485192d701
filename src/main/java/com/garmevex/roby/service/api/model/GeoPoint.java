/*
 * Holds a latitude, longitude and bearing in degrees, built from a decoded map, an Android
 * Location or raw numbers, and converted to a Maps LatLng on demand. Any value a constructor does
 * not set stays at 0.0.
 */
package com.garmevex.roby.service.api.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class GeoPoint {
    public double latitude;
    public double longitude;
    public double bearing;

    public GeoPoint() {
    }

    /**
     * Accepts an untyped decoded value; anything other than a HashMap leaves the point at 0.0,
     * 0.0.
     */
    @SuppressWarnings("unchecked")
    public GeoPoint(Object obj) {
        if (obj instanceof HashMap) {
            HashMap<String, Object> h = (HashMap<String, Object>) obj;
            // Only Double values are taken, so a missing key or an Integer such as 48 leaves that
            // coordinate at 0.0; bearing is never read here.
            if (h.get("lat") instanceof Double) {
                latitude = (Double) h.get("lat");
            }
            if (h.get("lng") instanceof Double) {
                longitude = (Double) h.get("lng");
            }
        }
    }

    /**
     * A null Location gives 0.0, 0.0 with bearing 0.0; the float bearing is widened to double.
     */
    public GeoPoint(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            bearing = location.getBearing();
        }
    }

    public GeoPoint(double lt, double lg) {
        latitude = lt;
        longitude = lg;
    }

    public GeoPoint(double lt, double lg, double b) {
        this(lt, lg);
        bearing = b;
    }

    /**
     * Creates a new LatLng on each call, so later changes to the fields show up in the next call.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
