/*
 * Callback pair for the KEBC update: success echoes model, header ID and value, and failure has no
 * parameters.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface UpdateVehicleSettingsFileKEBCUseCaseListener {
    fun onVehicleSettingsKEBCUpdatedFor(mModel: VehicleModel, mHeaderID: Int, newValue: String)
    fun onVehicleSettingsKEBCUpdatedFail()
}
