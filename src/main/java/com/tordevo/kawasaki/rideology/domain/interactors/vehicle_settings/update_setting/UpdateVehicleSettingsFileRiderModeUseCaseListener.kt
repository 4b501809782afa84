/*
 * Callbacks for the rider-mode update use case; each run calls exactly one, passing the updated
 * settings on success and nothing on failure.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

interface UpdateVehicleSettingsFileRiderModeUseCaseListener {

    fun onVehicleSettingsRiderModeUpdatedFor(mModel: VehicleModel, mHeaderID: Int, settings: VehicleSettingsInterface?)

    fun onVehicleSettingsRiderModeUpdatedFail()
}
