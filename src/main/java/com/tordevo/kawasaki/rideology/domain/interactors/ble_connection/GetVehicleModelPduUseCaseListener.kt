/*
 * Callbacks for GetVehicleModelPduUseCase: the model when connected, or a not-received signal
 * otherwise.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface GetVehicleModelPduUseCaseListener {

    fun onVehicleModelReceived(model: VehicleModel)

    fun onVehicleModelNotReceived()

}
