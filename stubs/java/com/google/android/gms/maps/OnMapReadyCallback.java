// Stand-in for the Google Maps SDK's OnMapReadyCallback: the Play services host app that draws
// maps is not here; see MapView.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
