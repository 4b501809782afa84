/*
 * Exits from trip recording: plain back, back with discarded changes for a model and header, or a
 * jump to that trip's stats.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface TripRecordingFragmentListener{
    fun onBackFromTripRecording()
    fun onBackFromTripRecordingAndDiscardChanges(model: VehicleModel, headID: Int)
    fun onShowNewStatsFor(model: VehicleModel, headID: Int)
}
