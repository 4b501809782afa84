/*
 * Writes a new preload-mode value for one vehicle model and header ID via
 * VehicleSettingsRepository, then notifies a listener of success or failure. The request is
 * captured in constructor fields, and run reads only those fields, so each instance handles one
 * update.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateVehicleSettingsFilePreloadModeUseCase
    (newValue: String,
     model: VehicleModel,
     headerID: Int,
     listener: UpdateVehicleSettingsFilePreloadModeUseCaseListener,
     executor: AbstractExecutor
) : AbstractInteractor(executor) {

    private val mModel: VehicleModel = model
    private val mHeaderID: Int = headerID
    private val mNewValue: String = newValue
    private val mListener: UpdateVehicleSettingsFilePreloadModeUseCaseListener = listener

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")
        // The repository's Boolean selects the callback. True hands the same model, header ID and
        // value back to the listener, and false calls the failure callback without details.
        if (VehicleSettingsRepository.updateVehicleSettingsPreloadModeIn(mModel, mHeaderID, mNewValue)) {
            Log.i(TAG, "PreloadMode updated")
            mListener.onVehicleSettingsPreloadModeUpdatedFor(mModel, mHeaderID, mNewValue)
        } else {
            Log.e(TAG, "Error: Check RidingLog Repository")
            mListener.onVehicleSettingsPreloadModeUpdatedFail()
        }
    }

    companion object {
        private const val TAG = "UpdateVS_PreloadMode_UC"
    }

}
