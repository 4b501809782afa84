/*
 * Saves one new load-adjustment value for a given vehicle model and header ID through
 * VehicleSettingsRepository, then reports the outcome to a listener. Each instance holds a single
 * request: the caller supplies the value, model, header ID, listener and executor up front, and
 * run reads only those stored fields.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateVehicleSettingsFileLoadAdjustmentUseCase
    (newValue: String,
     model: VehicleModel,
     headerID: Int,
     listener: UpdateVehicleSettingsFileLoadAdjustmentUseCaseListener,
     executor: AbstractExecutor
) : AbstractInteractor(executor) {

    private val mModel: VehicleModel = model
    private val mHeaderID: Int = headerID
    private val mNewValue: String = newValue
    private val mListener: UpdateVehicleSettingsFileLoadAdjustmentUseCaseListener = listener

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")
        // The repository's Boolean picks the callback: true echoes the same model, header ID and
        // value back to the listener, and false calls the failure callback with no details.
        if (VehicleSettingsRepository.updateVehicleSettingsLoadAdjustmentIn(mModel, mHeaderID, mNewValue)) {
            Log.i(TAG, "LoadAdjustment updated")
            mListener.onVehicleSettingsLoadAdjustmentUpdatedFor(mModel, mHeaderID, mNewValue)
        } else {
            Log.e(TAG, "Error: Check RidingLog Repository")
            mListener.onVehicleSettingsLoadAdjustmentUpdatedFail()
        }
    }

    companion object {
        private const val TAG = "UpdateVS_LoadAdj_UC"
    }

}
