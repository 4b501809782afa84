// Plain stand-in for the fused location API the app calls: Google Play services are absent
// here, so location hands on to Android's LocationManager and its GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Location from LocationManager's GPS provider. Needs the fine location permission. */
public final class FusedLocationProviderClient {
    /** The listener registered for each callback, shared by all clients as the service is. */
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The GPS provider's last known fix (may be null), or the failure reading it. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Registers with the GPS provider at the request's interval; the callback runs on the looper
     * (null: the calling thread's). It first gets the provider's enabled state as availability, then
     * a result per fix and an availability per provider enable/disable.
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Looper callbackLooper = looper != null ? looper : Looper.myLooper();
        if (callbackLooper == null) {
            throw new IllegalStateException("no looper given and the calling thread has none");
        }
        LocationManager manager = locationManager();
        boolean enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener, callbackLooper);
        new Handler(callbackLooper).post(() -> callback.onLocationAvailability(new LocationAvailability(enabled)));
    }

    /** Stops the updates registered for the callback; an unknown callback does nothing. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
