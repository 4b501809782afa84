package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

/**
 * SaveLastVehiclePositionUseCase calls exactly one of these per run.
 */
interface SaveLastVehiclePositionUseCaseListener {
    /**
     * in this method you need to reff the operation is a success and update the UI
     */
    fun onVehiclePositionSaveSuccess()

    /**
     * in this method you need to reff the operation is a not success and update the UI
     */
    fun onVehiclePositionSaveFail()
}
