/*
 * Callbacks from a riding log map: load failure, readiness, a finished snapshot bitmap and a
 * dragged marker's position.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

import android.graphics.Bitmap

import com.google.android.gms.maps.model.LatLng

interface RidingLogDetailsMapFragmentListener{
    fun onMapNotLoaded()
    fun onMapReady()
    fun onSnapshotReady(bitmap: Bitmap)

    fun onMarkerDragged(position: LatLng)
}
