/*
 * Callbacks for a power-mode update: success echoes the model, header ID and value written, and
 * failure carries nothing.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface UpdateVehicleSettingsFilePowerModeUseCaseListener {
    fun onVehicleSettingsPowerModeUpdatedFor(mModel: VehicleModel, mHeaderID: Int, newValue:String)
    fun onVehicleSettingsPowerModeUpdatedFail()
}
