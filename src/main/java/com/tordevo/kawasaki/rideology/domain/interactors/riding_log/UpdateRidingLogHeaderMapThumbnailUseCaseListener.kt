/*
 * Callbacks for the map-thumbnail update. Success carries only the model and header ID, not the
 * stored path.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface UpdateRidingLogHeaderMapThumbnailUseCaseListener{
    fun onUpdateMapThumbnailSuccess(model: VehicleModel, headerID: Int)
    fun onUpdateMapThumbnailFails()
}
