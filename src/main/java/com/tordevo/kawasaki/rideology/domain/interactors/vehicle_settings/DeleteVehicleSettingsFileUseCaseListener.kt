/*
 * Callbacks for DeleteVehicleSettingsFileUseCase: success receives the deleted id and the model,
 * while error receives only the model.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface DeleteVehicleSettingsFileUseCaseListener {
    fun onSuccessDeleteVehicleSettingsFile(deletedId: Int, model: VehicleModel)
    fun onErrorDeleteVehicleSettingsFile(model: VehicleModel)
}
