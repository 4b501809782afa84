// Plain stand-in for the Google Maps API the app calls: Google Play services are absent here.
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker from the options' values at that time. */
public final class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;
    private final boolean flat;
    private final float anchorU;
    private final float anchorV;
    private boolean draggable;
    private float alpha;

    /** For GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        flat = options.flat;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        draggable = options.draggable;
        alpha = options.alpha;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
