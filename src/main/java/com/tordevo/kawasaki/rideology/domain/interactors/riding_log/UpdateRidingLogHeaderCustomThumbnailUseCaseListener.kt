/*
 * Callbacks for the custom-thumbnail update. Success echoes back the model, the header ID and the
 * possibly null path.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface UpdateRidingLogHeaderCustomThumbnailUseCaseListener {
    fun onUpdateCustomThumbnailSuccess(model: VehicleModel, headerID: Int, path: String?)
    fun onUpdateCustomThumbnailFails()
}
