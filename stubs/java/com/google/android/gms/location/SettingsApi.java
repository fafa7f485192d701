// Stand-in for Play services location's SettingsApi (LocationServices.SettingsApi): the Play services host app is not
// here, so the answer is what the device has: location on with the GPS provider enabled gives
// SUCCESS; otherwise RESOLUTION_REQUIRED, resolved by the location settings screen.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = FusedLocationProviderClient.manager(client.getContext());
        boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && (Build.VERSION.SDK_INT < 28 || manager.isLocationEnabled());
        Status status = enabled
                ? new Status(LocationSettingsStatusCodes.SUCCESS)
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off",
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return new PendingResult<>(new LocationSettingsResult(status, new LocationSettingsStates(enabled)));
    }
}
