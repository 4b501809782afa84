/*
 * Callbacks TripPresenter uses to tell its host which trip screen to show.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface TripPresenterListener {

    fun onShowTripList(firstLaunch: Boolean)

    fun onShowTripRecording()

    fun onShowTripDetails(model: VehicleModel, headerID: Int)

}
