/*
 * Strategies that compute the point a given fraction of the way from a to b. Linear blends
 * latitude and longitude separately, LinearFixed does the same but takes the shorter longitude gap
 * across the ±180° line, and Spherical follows the great-circle arc. Each builds a new LatLng,
 * except that Spherical returns a itself when the points coincide or are nearly opposite on the
 * sphere.
 */
package com.garmevex.roby.gui.animation;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class Linear implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Fraction 0 yields a and 1 yields b; values outside 0..1 extrapolate along the same
            // line.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;

            // Takes the shorter way across the antimeridian.
            if (Math.abs(lngDelta) > 180) {
                // Example: a at 170, b at -170 gives a delta of -340, which becomes 20, so
                // fraction 0.5 yields 180; LatLng wraps longitudes outside -180..180 back into
                // range.
                lngDelta -= Math.signum(lngDelta) * 360;
            }

            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    class Spherical implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // Spherical linear interpolation (slerp).
            double fromLat = toRadians(a.latitude);
            double fromLng = toRadians(a.longitude);
            double toLat = toRadians(b.latitude);
            double toLng = toRadians(b.longitude);
            double cosFromLat = cos(fromLat);
            double cosToLat = cos(toLat);

            // Computes Spherical interpolation coefficients.
            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = sin(angle);

            // A sine near zero means the points coincide or are antipodal; the weights below would
            // divide by nearly zero, so a is returned unchanged.
            if (sinAngle < 0.000001) {
                return a;
            }

            // At fraction 0 the weights are 1 and 0, giving a; at 1 they are 0 and 1, giving b; in
            // between they trace the arc at constant angular speed.
            double sin1fr = sin((1F - fraction) * angle) / sinAngle;
            double sinfr = sin(fraction * angle) / sinAngle;

            // Converts from polar to vector and interpolate.
            double x = sin1fr * cosFromLat * cos(fromLng) + sinfr * cosToLat * cos(toLng);
            double y = sin1fr * cosFromLat * sin(fromLng) + sinfr * cosToLat * sin(toLng);
            double z = sin1fr * sin(fromLat) + sinfr * sin(toLat);

            // Converts interpolated vector back to polar.
            double lat = atan2(z, sqrt(x * x + y * y));
            // atan2 keeps the result within -180..180 degrees after conversion, whatever the sign
            // of x.
            double lng = atan2(y, x);
            return new LatLng(toDegrees(lat), toDegrees(lng));
        }

        private double computeAngleBetween(double fromLat, double fromLng, double toLat, double toLng) {
            // Haversine's formula
            double dLat = fromLat - toLat;
            double dLng = fromLng - toLng;
            // Returns the central angle in radians, 0..π. Example: (0,0) to (0,90°) gives dLng
            // -π/2, sin² of -π/4 is 0.5, asin(√0.5) is π/4, doubled to π/2.
            return 2 * asin(sqrt(pow(sin(dLat / 2), 2) + cos(fromLat) * cos(toLat) * pow(sin(dLng / 2), 2)));
        }
    }
}
