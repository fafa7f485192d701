// Stand-in for the Google Maps SDK's Polyline: the Play services host app that draws maps is not here, so a line is
// kept in its GoogleMap's list (see GoogleMap); remove() takes it out.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final Collection<? super Polyline> owner;
    private final String id;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** A line kept in the map's list (owner), which remove() takes it out of. */
    public Polyline(Collection<? super Polyline> owner, String id, PolylineOptions options) {
        this.owner = owner;
        this.id = id;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        owner.remove(this);
    }
}
