/*
 * Saves a new rain-mode value for one vehicle model and header ID via VehicleSettingsRepository
 * and tells a listener how it went. Each instance holds one request built from its constructor
 * arguments, and run reads only those fields.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateVehicleSettingsFileRainModeUseCase
    (newValue: String,
     model: VehicleModel,
     headerID: Int,
     listener: UpdateVehicleSettingsFileRainModeUseCaseListener,
     executor: AbstractExecutor
) : AbstractInteractor(executor) {

    private val mModel: VehicleModel = model
    private val mHeaderID: Int = headerID
    private val mNewValue: String = newValue
    private val mListener: UpdateVehicleSettingsFileRainModeUseCaseListener = listener

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")
        // The repository's Boolean decides the callback. True returns the unchanged model, header
        // ID and value to the listener, and false calls the failure callback with nothing.
        if (VehicleSettingsRepository.updateVehicleSettingsRainModeIn(mModel, mHeaderID, mNewValue)) {
            Log.i(TAG, "RainMode updated")
            mListener.onVehicleSettingsRainModeUpdatedFor(mModel, mHeaderID, mNewValue)
        } else {
            Log.e(TAG, "Error: Check RidingLog Repository")
            mListener.onVehicleSettingsRainModeUpdatedFail()
        }
    }

    companion object {
        private const val TAG = "UpdateVS_RainMode_UC"
    }

}
