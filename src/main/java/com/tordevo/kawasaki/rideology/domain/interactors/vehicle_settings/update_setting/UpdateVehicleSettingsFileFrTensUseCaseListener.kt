/*
 * Callback pair for the FrTens update: success repeats model, header ID and value, and failure
 * takes no arguments.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface UpdateVehicleSettingsFileFrTensUseCaseListener {
    fun onVehicleSettingsFrTensUpdatedFor(mModel: VehicleModel, mHeaderID: Int, newValue: String)
    fun onVehicleSettingsFrTensUpdatedFail()
}
