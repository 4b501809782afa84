/*
 * Callbacks for the thumbnail option update. Both carry the model and header ID, and only success
 * also returns the option that was saved.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface UpdateRidingLogThumbnailOptionUseCaseListener{
    fun onUpdateRidingLogThumbnailOptionSuccessFor(model: VehicleModel, headerID: Int, updatedOption: Int)
    fun onUpdateRidingLogThumbnailOptionFailFor(model: VehicleModel, headerID: Int)
}
