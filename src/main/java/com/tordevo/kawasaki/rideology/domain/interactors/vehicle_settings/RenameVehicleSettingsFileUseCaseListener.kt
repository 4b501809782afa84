/*
 * Rename outcome callbacks; success echoes the model, header ID and new name, and failure carries
 * nothing.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface RenameVehicleSettingsFileUseCaseListener {
    fun onVehicleSettingsNameUpdatedFor(mModel: VehicleModel, mHeaderID: Int, mNewName: String)
    fun onVehicleSettingsNameUpdatedFail()
}
