// Plain stand-in for the fused location API the app calls: Google Play services are absent
// here, so location hands on to Android's LocationManager and its GPS provider.
package com.google.android.gms.location;

import android.location.Location;

/** One delivered fix. */
public final class LocationResult {
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
