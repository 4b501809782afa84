/*
 * Outcomes of the BLE settings request: stop the bike, no connection, failure, and stored with a
 * file ID and model. onVehicleSettingsReceived carries a settings object and model.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

interface GetVehicleSettingsBleUseCaseListener {
    fun onStopYourBikeToSendVehicleSettings()
    fun onNoConnectionAvailableForRequest()
    fun onVehicleSettingsReceived(settings: VehicleSettingsInterface, model: VehicleModel)
    fun onVehicleSettingsNotReceived()
    fun onVehicleSettingsStored(fileId: Int, model: VehicleModel)
}
