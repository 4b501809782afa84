// Plain stand-in for the Google Maps API the app calls: Google Play services are absent here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polyline on the map, made by GoogleMap.addPolyline from the options' values at that time. */
public final class Polyline {
    private final List<LatLng> points;
    private final boolean clickable;
    private final int color;
    private final float width;
    private final int jointType;

    /** For GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        clickable = options.clickable;
        color = options.color;
        width = options.width;
        jointType = options.jointType;
    }

    @Override
    public String toString() {
        return "Polyline{" + points.size() + " points}";
    }
}
