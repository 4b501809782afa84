/*
 * Callbacks for a rename. Success returns the model, the header ID and the name that was stored.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface UpdateRidingLogNameUseCaseListener {
    fun onRidingLogNameUpdatedFor(model: VehicleModel, headerID: Int, nameUpdated: String)
    fun onRidingLogNameUpdatedFail()
}
