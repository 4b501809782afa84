// Plain stand-in for the Google Maps API the app calls: Google Play services are absent here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Builder of a polyline; each call sets one property and returns this object. */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    boolean clickable;
    int color = 0xff000000;
    float width = 10f;
    int jointType;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    /** The points added so far, in order (the live list). */
    public List<LatLng> getPoints() {
        return points;
    }

    public PolylineOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    /** ARGB colour. */
    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Width in pixels. */
    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /** One of the JointType constants. */
    public PolylineOptions jointType(int jointType) {
        this.jointType = jointType;
        return this;
    }
}
