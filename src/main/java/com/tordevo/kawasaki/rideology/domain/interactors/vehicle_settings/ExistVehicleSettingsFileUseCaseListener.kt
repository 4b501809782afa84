/*
 * Callback pair for checking whether a vehicle settings file exists for a model; the found case
 * also receives a VehicleSettingsInterface.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

interface ExistVehicleSettingsFileUseCaseListener {
    fun onVehicleSettingsFileNotFound(model: VehicleModel)
    fun onVehicleSettingsFileFound(model: VehicleModel, vs: VehicleSettingsInterface)
}
