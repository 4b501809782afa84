/*
 * Callbacks for a reorder: success receives the model and the selected file's new position, and
 * failure carries nothing.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface UpdateVehicleSettingsFilePositionUseCaseListener {
    fun onVehicleSettingsPositionUpdatedFor(mModel: VehicleModel, selectedPos: Int)
    fun onVehicleSettingsPositionUpdatedFail()
}
