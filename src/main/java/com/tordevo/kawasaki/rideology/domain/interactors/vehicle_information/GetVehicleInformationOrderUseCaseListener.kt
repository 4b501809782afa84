package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

import java.util.HashMap

/**
 * Found is reported only with a non-empty map; an empty one triggers
 * onVehicleInformationFeatureOrderNotFound.
 */
interface GetVehicleInformationOrderUseCaseListener {
    /**
     * Called when the current order is ready to used
     * @param model vehicle model
     * @param order Order to be used
     */
    fun onVehicleInformationFeatureOrderFoundFor(model: VehicleModel, order: HashMap<Int, Int>)

    /**
     * called if there is no order for current model
     */
    fun onVehicleInformationFeatureOrderNotFound()
}
