/*
 * Outcomes for saving the last selected settings file; the shown use case calls only two.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

interface SaveLastVehicleSettingsSelectedUseCaseListener {

    fun onSuccessSaveLastVehicleSettingsSelected()

    fun onErrorSaveLastVehicleSettingsSelected()

    fun onSuccessSaveLastVehicleSettingsSelectedByMove()
}
