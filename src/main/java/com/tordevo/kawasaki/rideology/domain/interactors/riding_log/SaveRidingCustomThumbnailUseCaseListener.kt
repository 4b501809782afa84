/*
 * Callbacks for the custom thumbnail save: the model, header ID and new file path, or a failure.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface SaveRidingCustomThumbnailUseCaseListener {
    fun onCustomThumbnailSaveSuccess(model: VehicleModel, headerID: Int, path: String)
    fun onCustomThumbnailSaveFails()
}
