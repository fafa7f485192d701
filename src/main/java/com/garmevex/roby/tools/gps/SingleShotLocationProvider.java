/*
 * Gets one location fix and hands it to a SingleShotLocationCallback. requestSingleUpdate goes
 * straight to the fused provider, which first checks that fine or coarse location permission is
 * granted and then subscribes for high-accuracy updates. The first result's first location is
 * delivered, and the subscription is removed after that first result. If that result holds no
 * locations, the LocationManager path runs instead: it rechecks permission, then prefers the GPS
 * provider, falls back to the network provider, and reports onGPSError when both are disabled.
 */
package com.garmevex.roby.tools.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * A utility which provides a best effort current location mechanism to trigger the location callback only once.
 * Tries google play APIs if available, falling back to internal Android APIs otherwise
 */
public class SingleShotLocationProvider {
    
    /**
     * Receives the outcome of a request: a location, a disabled-providers error, or a
     * missing-permission error. Calls arrive from provider callbacks, not from inside
     * requestSingleUpdate's own return.
     */
    public static interface SingleShotLocationCallback {
        public void onNewLocationAvailable(Location location);
        public void onGPSError();
        public void onPermissionError();
    }
    
    /**
     * get the current location as a single shot
     */
    public static void requestSingleUpdate(@NonNull final Context context, @NonNull final SingleShotLocationCallback callback) {
        // The fused provider is always tried first; the built-in providers are reached only
        // through its empty-result fallback.
        usePlayServices(context, callback);
    }
    
    /**
     * Use the Google Play Services fused provider to get single shot location. Depends on provider to invoke callback.
     */
    private static void usePlayServices(@NonNull final Context context, final SingleShotLocationCallback callback) {
        
        // Either permission is enough to pass this guard, so a coarse-only grant still proceeds to
        // request high-accuracy updates.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionError();
        } else {
            final FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            
            // The request sets only a priority, so interval and count keep the library defaults;
            // single-shot behaviour comes from removing the callback below.
            final LocationRequest request = LocationRequest.create();
            // High-accuracy priority actively computes a fix instead of waiting for fixes
            // requested by other clients.
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            
            // The callback unregisters itself with removeLocationUpdates(this), which only works
            // because the same anonymous instance is the one that was registered.
            mFusedLocationClient.requestLocationUpdates(request, new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // An empty location list is treated as a failed fix rather than an error,
                    // handing control to the built-in providers with the same callback.
                    if (locationResult.getLocations().size() > 0) {
                        callback.onNewLocationAvailable(locationResult.getLocations()
                                                                      .get(0));
                    } else {
                        // fallback is the internal GPS provider, if other fails
                        useBuiltInGPS(context, callback);
                    }
                    
                    // only one update
                    mFusedLocationClient.removeLocationUpdates(this);
                }
            }, null);
        }
    }
    
    /**
     * Use internal providers to get single shot location. Depends on provider to invoke callback.
     */
    private static void useBuiltInGPS(@NonNull final Context context, final SingleShotLocationCallback callback) {
        // This check repeats the fused path's guard because this method must also hold on its own
        // before touching LocationManager.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionError();
        } else {
            final LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // GPS is checked before network, so with both enabled only GPS is used.
            boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gps_enabled) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                // requestSingleUpdate with fine accuracy criteria lets the system pick a matching
                // provider and delivers one fix to onLocationChanged.
                mLocationManager.requestSingleUpdate(criteria, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onNewLocationAvailable(location);
                    }
                    
                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {
                        // The status and provider-state callbacks only log; none of them reports
                        // failure to the caller, so a provider turned off mid-request produces no
                        // callback.
                        Log.e(getClass().getSimpleName(), "STATUS CHANGED : " + i + " for Provider : " + s);
                    }
                    
                    @Override
                    public void onProviderEnabled(String s) {
                        Log.e(getClass().getSimpleName(), "PROVIDER ENABLED : " + s);
                    }
                    
                    @Override
                    public void onProviderDisabled(String s) {
                        Log.e(getClass().getSimpleName(), "PROVIDER DISABLED : " + s);
                    }
                }, null);
            } else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                Criteria criteria = new Criteria();
                // Coarse accuracy matches the network provider that was just found enabled; its
                // state callbacks are left empty.
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                mLocationManager.requestSingleUpdate(criteria, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onNewLocationAvailable(location);
                    }
                    
                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {
                    }
                    
                    @Override
                    public void onProviderEnabled(String s) {
                    }
                    
                    @Override
                    public void onProviderDisabled(String s) {
                    }
                }, null);
            } else {
                // Reached only when both GPS and network providers are disabled, and this is the
                // only path that calls onGPSError.
                Log.e(SingleShotLocationProvider.class.getName(), "!!! INTERNAL GPS & NETWORK GPS DISABLED !!!");
                callback.onGPSError();
            }
        }
    }
}
