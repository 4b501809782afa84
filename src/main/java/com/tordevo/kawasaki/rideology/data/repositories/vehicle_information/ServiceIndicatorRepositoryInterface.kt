/*
 * Declares how service indicator data is read and written for a given vehicle model.
 */
package com.tordevo.kawasaki.rideology.data.repositories.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.ServiceIndicatorInterface

/**
 * ServiceIndicatorRepository implements this contract by opening a separate Realm for each model.
 */
interface ServiceIndicatorRepositoryInterface {
    //Service Indicator Interface
    fun getServiceIndicatorFor(model: VehicleModel) : ServiceIndicatorInterface?

    fun updateServiceIndicatorFor(model: VehicleModel, indicator: ServiceIndicatorInterface):Boolean
}
