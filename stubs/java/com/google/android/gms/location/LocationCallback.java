// Stand-in for Play services location's LocationCallback: the Play services host app is not here; fixes come from
// Android's LocationManager (see FusedLocationProviderClient).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
