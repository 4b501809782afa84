// Plain stand-in for the Google Maps API the app calls: Google Play services are absent here.
package com.google.android.gms.maps.model;

/** How polyline segments meet. */
public final class JointType {
    public static final int ROUND = 2;

    private JointType() {
    }
}
