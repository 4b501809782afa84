// Plain stand-in for the fused location API the app calls: Google Play services are absent
// here, so location hands on to Android's LocationManager and its GPS provider.
package com.google.android.gms.location;

/** What the app asks of location updates; only the interval reaches LocationManager. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = PRIORITY_HIGH_ACCURACY;
    private long interval = 60_000L;
    private long fastestInterval = 10_000L;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Wanted time between updates, ms. */
    public long getInterval() {
        return interval;
    }

    public void setInterval(long millis) {
        interval = millis;
    }

    /** Shortest time between updates the app accepts, ms (kept only). */
    public long getFastestInterval() {
        return fastestInterval;
    }

    public void setFastestInterval(long millis) {
        fastestInterval = millis;
    }
}
