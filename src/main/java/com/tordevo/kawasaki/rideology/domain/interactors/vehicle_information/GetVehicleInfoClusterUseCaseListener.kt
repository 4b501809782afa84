package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface

/**
 * Simple Listener for the response of class [GetVehicleInfoClusterUseCase]
 */
interface GetVehicleInfoClusterUseCaseListener {

    /**
     * Only called when BLE is not connected and stored information exists for the model.
     */
    fun onVehicleInfoFoundFromCluster(information: VehicleInformationInterface)

    fun onVehicleInfoNotFoundFromCluster()
}
