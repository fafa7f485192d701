// Stand-in for the Google Maps SDK's BitmapDescriptor: the Play services host app that draws maps is not here; a
// marker icon is only remembered (a drawable resource id, a bitmap, or the default marker).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
