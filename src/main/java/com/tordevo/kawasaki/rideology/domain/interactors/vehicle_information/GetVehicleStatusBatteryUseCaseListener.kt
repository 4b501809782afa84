package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleStatusInterface

/**
 * GetVehicleStatusBatteryUseCase calls onUpdateVehicleStatusFound only with a non-null status.
 */
interface GetVehicleStatusBatteryUseCaseListener {
    /**
     * Method called when the Vehicle Model`s
     * battery information is ready to be used
     * @param status VehicleStatusInterface
     */
    fun onUpdateVehicleStatusFound(status: VehicleStatusInterface)

    /**
     * Method called when the Vehicle Model`s
     * battery information the is not ready to be used
     */
    fun onVehicleStatusNotFound()
}
