// Stand-in for the SmartLocation library. The served one is a wrapper over Play services location,
// which is not here; written from MapFragment / DriverMapFragment: location().start(listener)
// delivers the last known GPS fix, then GPS updates from Android's LocationManager (so
// Robolectric's ShadowLocationManager feeds it), on the main thread, until location().stop().
// One listener at a time, shared by every SmartLocation.with(...).
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SmartLocation {
    private static final String TAG = "SmartLocation";
    private static final long MIN_TIME_MILLIS = 500;

    private static LocationManager activeManager;
    private static LocationListener activeListener;

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public class LocationControl {

        /** Replaces any running listener with this one. */
        public void start(final OnLocationUpdatedListener listener) {
            stop();
            if (context == null) return;
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) return;
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLIS, 0f,
                        locationListener, Looper.getMainLooper());
                final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                activeManager = manager;
                activeListener = locationListener;
                if (last != null) {
                    final LocationListener started = locationListener;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (activeListener == started) listener.onLocationUpdated(last);
                        }
                    });
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "no GPS location updates", e);
            }
        }

        public void stop() {
            if (activeManager != null && activeListener != null) {
                activeManager.removeUpdates(activeListener);
            }
            activeManager = null;
            activeListener = null;
        }
    }
}
