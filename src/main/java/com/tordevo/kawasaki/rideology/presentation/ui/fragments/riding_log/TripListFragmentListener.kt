/*
 * TripFragment implements this to route a chosen trip or new-trip request to its presenter.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface TripListFragmentListener{
    fun onTripSelected(model: VehicleModel, headerID: Int)
    fun onNewTripRequested()
}
