// Plain stand-in for the fused location API the app calls: Google Play services are absent
// here, so location hands on to Android's LocationManager and its GPS provider.
package com.google.android.gms.location;

/** Receives location updates; both methods do nothing unless overridden. */
public abstract class LocationCallback {
    /** A new fix. */
    public void onLocationResult(LocationResult result) {
    }

    /** Whether fixes can currently be had (the GPS provider is enabled). */
    public void onLocationAvailability(LocationAvailability availability) {
    }
}
