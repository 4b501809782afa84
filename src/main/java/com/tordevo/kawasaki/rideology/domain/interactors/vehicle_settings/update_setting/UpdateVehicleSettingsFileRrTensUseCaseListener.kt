/*
 * Callbacks for the RrTens update use case; success echoes the requested value with its model and
 * header ID.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface UpdateVehicleSettingsFileRrTensUseCaseListener {

    fun onVehicleSettingsRrTensUpdatedFor(mModel: VehicleModel, mHeaderID: Int, newValue: String)

    fun onVehicleSettingsRrTensUpdatedFail()
}
