/*
 * Callbacks for CreateVehicleSettingsFileUseCase: success receives the new record and its model,
 * while error receives no details.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

interface CreateVehicleSettingsFileUseCaseListener {
    fun onSuccessCreateVehicleSettingsFile(
        vs: VehicleSettingsInterface,
        model: VehicleModel
    )

    fun onErrorCreateVehicleSettingsFile()
}
