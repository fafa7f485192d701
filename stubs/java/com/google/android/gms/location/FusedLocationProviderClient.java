// Stand-in for Play services location's FusedLocationProviderClient: the Play services host app is not here, so
// fixes come from Android's LocationManager, GPS_PROVIDER (Robolectric's ShadowLocationManager
// feeds it). Each fix is handed on as it comes, on the given looper (none: the calling thread's,
// else the main one).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    /** The LocationManager listener behind each callback or listener of the app. */
    private static final Map<Object, android.location.LocationListener> UPDATES = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(manager(context).getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        try {
            start(context, callback, new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            }, looper);
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        stop(context, callback);
        return Tasks.forResult(null);
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static void start(Context context, Object key, android.location.LocationListener listener, Looper looper) {
        stop(context, key);
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        manager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, looper);
        synchronized (UPDATES) {
            UPDATES.put(key, listener);
        }
    }

    static void stop(Context context, Object key) {
        android.location.LocationListener listener;
        synchronized (UPDATES) {
            listener = key != null ? UPDATES.remove(key) : null;
        }
        if (listener != null) {
            manager(context).removeUpdates(listener);
        }
    }
}
