/*
 * Callbacks for DeleteRidingLogUseCase: success echoes the deleted model and header ID, and
 * failure carries nothing.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface  DeleteRidingLogUseCaseListener {
    fun onDeleteRidingLogCompleteFor(model: VehicleModel, headerID: Int)
    fun onDeleteRidingLogDeletedFails()
}
