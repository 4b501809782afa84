package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface

/**
 * Simple Listener for the response of class [GetVehicleInfoDataBaseUseCase]
 */
interface GetVehicleInfoDataBaseUseCaseListener {

    /**
     * Receives non-null information only. A missing record goes to onVehicleInfoNotFound.
     */
    fun onVehicleInfoFound(information: VehicleInformationInterface)

    fun onVehicleInfoNotFound()
}
