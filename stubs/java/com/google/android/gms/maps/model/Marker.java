// Stand-in for the Google Maps SDK's Marker: the Play services host app that draws maps is not here, so a marker
// is kept in its GoogleMap's list (see GoogleMap); remove() takes it out.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<? super Marker> owner;
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float rotation;
    private float alpha;
    private float anchorU = 0.5f;
    private float anchorV = 1f;

    /** A marker kept in the map's list (owner), which remove() takes it out of. */
    public Marker(Collection<? super Marker> owner, String id, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position");
        }
        this.owner = owner;
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.rotation = options.rotation;
        this.alpha = options.alpha;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("no position");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Markers here get no snippet. */
    public String getSnippet() {
        return null;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public void remove() {
        owner.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + "}";
    }
}
