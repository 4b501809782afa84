/*
 * Receives the outcome of default settings creation, either failure or success.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

interface CreateDefaultVehicleSettingsUseCaseListener {
    fun onInitialDefaultVehicleSettingsCreationFails()
    fun onInitialDefaultVehicleSettingsCreationSuccess()
}
