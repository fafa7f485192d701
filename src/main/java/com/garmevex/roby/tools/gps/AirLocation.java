/*
 * Gets a single location through the constructor. It checks the fine-location permission, then
 * checks that the GPS provider is enabled, then returns that provider's last known fix at once.
 * When there is no such fix, it listens for updates until the first fix arrives or 30 seconds
 * pass. The location listener and the timeout both run on the main looper, and each one cancels
 * the other before it reports.
 */
package com.garmevex.roby.tools.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Delivers one location fix, or one failure, from the device's location providers: the last
 * known fix when there is one, else the next fix within {@link #TIMEOUT_MS}.
 */
public class AirLocation {
    /**
     * Wait for a first fix, in milliseconds (30 s), before LocationUpdateTimedOut is reported.
     */
    private static final long TIMEOUT_MS = 30000;
    /**
     * Request code sent with the permission request; the answer goes to the activity, not to this
     * class.
     */
    private static final int REQUEST_PERMISSION = 1235;

    public interface Callbacks {
        void onSuccess(@NonNull Location location);

        void onFailed(@NonNull LocationFailedEnum locationFailedEnum);
    }

    public enum LocationFailedEnum {
        GooglePlayServicesNotAvailable,
        GooglePlayServicesConnectionSuspended,
        GooglePlayServicesConnectionFailed,
        LocationUpdateTimedOut,
        NoNetwork,
        DeviceInFlightMode,
        LocationPermissionNotGranted,
        LocationOptimizationPermissionNotGranted,
        HighPrecisionNA_TryAgainPreferablyWithInternet
    }

    public AirLocation(Activity activity, boolean shouldRequestPermissions, boolean shouldRequestOptimization, final Callbacks callbacks) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldRequestPermissions)
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION);
            // Fails even when the permission dialog was just shown, so the caller has to build a
            // new AirLocation once the permission is granted.
            callbacks.onFailed(LocationFailedEnum.LocationPermissionNotGranted);
            return;
        }
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is used; shouldRequestOptimization only chooses which failure is
        // reported here and requests nothing.
        if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            callbacks.onFailed(shouldRequestOptimization ? LocationFailedEnum.LocationOptimizationPermissionNotGranted
                    : LocationFailedEnum.HighPrecisionNA_TryAgainPreferablyWithInternet);
            return;
        }
        // A cached fix is returned as it is, whatever its age, without waiting for a fresh one.
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            callbacks.onSuccess(last);
            return;
        }
        // The timeout is posted to the main looper, the same thread that receives updates, so the
        // two cannot run at the same time.
        final Handler handler = new Handler(Looper.getMainLooper());
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // Cancels the pending timeout and stops updates before reporting, so no
                // LocationUpdateTimedOut follows this success.
                handler.removeCallbacksAndMessages(null);
                manager.removeUpdates(this);
                callbacks.onSuccess(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
            }
        };
        // A minimum time of 0 and a minimum distance of 0 let the very first fix end the wait.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops listening so that a late fix cannot report success after this failure.
                manager.removeUpdates(listener);
                callbacks.onFailed(LocationFailedEnum.LocationUpdateTimedOut);
            }
        }, TIMEOUT_MS);
    }
}
