// Stand-in for Play services location's LocationSettingsStates: the Play services host app is not here; what Android's
// LocationManager reports (see SettingsApi).
package com.google.android.gms.location;

public final class LocationSettingsStates {

    private final boolean gpsUsable;

    LocationSettingsStates(boolean gpsUsable) {
        this.gpsUsable = gpsUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isLocationUsable() {
        return gpsUsable;
    }
}
