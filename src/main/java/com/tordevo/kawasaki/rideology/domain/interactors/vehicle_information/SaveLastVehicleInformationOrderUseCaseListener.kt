package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

/**
 * Interface for reff the Save orden use case
 *
 */
interface SaveLastVehicleInformationOrderUseCaseListener {
    /**
     * in this method you need to reff the operation is a success and update the UI
     */
    fun onVehicleInfoOrderSaveSuccess()

    /**
     * in this method you need to reff the operation is a not success and update the UI
     */
    fun onVehicleInfoOrderSaveFail()
}
