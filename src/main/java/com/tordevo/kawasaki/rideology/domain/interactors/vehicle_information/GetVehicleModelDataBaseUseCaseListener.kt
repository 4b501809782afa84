package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

/**
 * GetVehicleModelDataBaseUseCase passes only a non-null model, though the parameter is nullable.
 */
interface GetVehicleModelDataBaseUseCaseListener {
    /**
     * Called when the current vehicle model was found
     * @param vehicleModel VehicleModel
     */
    fun onVehicleModelFound(vehicleModel: VehicleModel)

    /**
     * Called if no Vehicle Model was found
     */
    fun onVehicleModelNotFound()
}
