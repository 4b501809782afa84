/*
 * Receives a single header together with the vehicle model it was requested for, or a not-found
 * signal when the repository returned null.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface

interface GetRidingLogHeaderUseCaseListener {
    fun onRidingLogHeaderFound(header: RidingLogHeaderInterface, model: VehicleModel)
    fun onRidingLogHeaderNotFound()
}
