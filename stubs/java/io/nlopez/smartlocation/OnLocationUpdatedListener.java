// Stand-in for the SmartLocation library's listener (see SmartLocation.java).
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
