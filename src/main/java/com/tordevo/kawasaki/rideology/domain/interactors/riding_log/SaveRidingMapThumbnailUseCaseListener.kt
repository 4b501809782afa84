/*
 * Callbacks for the map thumbnail save: the model, header ID and path, or a failure.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface SaveRidingMapThumbnailUseCaseListener {
    fun onMapThumbnailSaveSuccess(model: VehicleModel, headerID: Int, path: String)
    fun onMapThumbnailSaveFails()
}
