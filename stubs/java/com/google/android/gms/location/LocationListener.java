// Stand-in for Play services location's LocationListener: the Play services host app is not here; fixes come from
// Android's LocationManager (see FusedLocationProviderApi).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
