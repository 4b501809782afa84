// Plain stand-in for the fused location API the app calls: Google Play services are absent
// here, so location hands on to Android's LocationManager and its GPS provider.
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
