package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

/**
 * Receives the outcome of UpdateVehicleSettingsFileKTRCUseCase; only one method is called per run.
 * Success echoes the model, header ID and value stored; failure carries no detail.
 */
interface UpdateVehicleSettingsFileKTRCUseCaseListener {
    fun onVehicleSettingsKTRCUpdatedFor(mModel: VehicleModel, mHeaderID: Int, newValue: String)
    fun onVehicleSettingsKTRCUpdatedFail()
}
