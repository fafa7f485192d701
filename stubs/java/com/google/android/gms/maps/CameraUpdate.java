// Stand-in for the Google Maps SDK's CameraUpdate: the Play services host app that draws maps is
// not here; an update computes the next camera from the current one (and, to fit bounds, from
// the map's size in the Web Mercator projection with 256 dp tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the SDK's opaque CameraUpdate, this class works out the next camera itself in apply(),
 * which GoogleMap calls with the map view's size and density.
 */
public final class CameraUpdate {

    /**
     * These zoom limits are fixed for every map in this stub, while the SDK's maximum zoom varies
     * with location and map type.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
        if (position != null) {
            return position;
        }
        if (bounds != null) {
            if (widthPx <= 0 || heightPx <= 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            double westX = x(bounds.southwest.longitude);
            double eastX = x(bounds.northeast.longitude);
            double spanX = eastX >= westX ? eastX - westX : eastX + 1 - westX;
            double northY = y(bounds.northeast.latitude);
            double southY = y(bounds.southwest.latitude);
            double spanY = southY - northY;
            double width = (widthPx - 2.0 * padding) / density;
            double height = (heightPx - 2.0 * padding) / density;
            double fit = Math.min(zoomFor(width, spanX), zoomFor(height, spanY));
            float newZoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fit));
            double centerLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (northY + southY) / 2))));
            return new CameraPosition(new LatLng(centerLat, bounds.getCenter().longitude), newZoom, 0, 0);
        }
        float newZoom = Float.isNaN(zoom) ? current.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        return new CameraPosition(target, newZoom, current.tilt, current.bearing);
    }

    private static double zoomFor(double sizeDp, double span) {
        if (span <= 0) {
            return MAX_ZOOM;
        }
        return sizeDp <= 0 ? MIN_ZOOM : Math.log(sizeDp / (256.0 * span)) / Math.log(2);
    }

    /** Mercator x in [0, 1]. */
    private static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Mercator y in [0, 1], 0 at the north. */
    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
