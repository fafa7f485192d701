// Stand-in for Play services location's LocationSettingsStatusCodes: the Play services host app is not here; see
// SettingsApi.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = Status.SUCCESS;
    public static final int RESOLUTION_REQUIRED = Status.RESOLUTION_REQUIRED;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
