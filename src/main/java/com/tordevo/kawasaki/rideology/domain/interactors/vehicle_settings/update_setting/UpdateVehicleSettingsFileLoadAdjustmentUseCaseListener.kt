/*
 * Callbacks for a load-adjustment update: success gets back the model, header ID and value
 * written, and failure carries nothing.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface UpdateVehicleSettingsFileLoadAdjustmentUseCaseListener {
    fun onVehicleSettingsLoadAdjustmentUpdatedFor(mModel: VehicleModel, mHeaderID: Int, newValue:String)
    fun onVehicleSettingsLoadAdjustmentUpdatedFail()
}
