/*
 * Callbacks from UpdateVehicleSettingsDBUseCase: updated cluster settings are passed back, or a
 * new default file is signalled.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

interface UpdateVehicleSettingsDBUseCaseListener {

    fun onDefaultVehicleSettingsUpdated(settings: VehicleSettingsInterface)

    fun onDefaultVehicleSettingsFileCreated()
}
