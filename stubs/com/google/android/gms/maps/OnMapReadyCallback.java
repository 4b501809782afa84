// Plain stand-in for the Google Maps API the app calls: Google Play services are absent here.
package com.google.android.gms.maps;

/** Receives the map once SupportMapFragment has created it. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
