// Stand-in for Play services location's FusedLocationProviderApi (LocationServices.FusedLocationApi): the Play
// services host app is not here, so fixes come from Android's LocationManager, GPS_PROVIDER (see
// FusedLocationProviderClient), on the calling thread's looper.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        FusedLocationProviderClient.start(client.getContext(), listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        }, null);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        FusedLocationProviderClient.stop(client.getContext(), listener);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }
}
