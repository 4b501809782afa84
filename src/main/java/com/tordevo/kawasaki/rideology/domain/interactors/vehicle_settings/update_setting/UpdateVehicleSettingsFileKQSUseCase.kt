/*
 * Saves a new KQS string for the vehicle settings entry keyed by model and header ID and tells a
 * listener how it went. The inputs are captured once in private vals. run writes through
 * VehicleSettingsRepository and calls exactly one listener method.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateVehicleSettingsFileKQSUseCase(
        newValue: String,
        model: VehicleModel,
        headerID: Int,
        listener: UpdateVehicleSettingsFileKQSUseCaseListener,
        executor: AbstractExecutor)
    : AbstractInteractor(executor) {

    private val mModel: VehicleModel = model
    private val mHeaderID: Int = headerID
    private val mNewValue: String = newValue
    private val mListener: UpdateVehicleSettingsFileKQSUseCaseListener = listener

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")
        // The Boolean from the repository chooses the branch. Exceptions are not handled here, so
        // a throw bypasses both callbacks.
        if(VehicleSettingsRepository.updateVehicleSettingsKQSIn(mModel, mHeaderID, mNewValue)){
            Log.i(TAG, "KQS updated")
            // The listener receives the values that were passed in, not a value reread from
            // storage.
            mListener.onVehicleSettingsKQSUpdatedFor(mModel, mHeaderID, mNewValue)
        }else{
            Log.e(TAG, "Error: Check RidingLog Repository")
            mListener.onVehicleSettingsKQSUpdatedFail()
        }
    }
    companion object {
        private const val TAG = "UpdateVS_KQS_UC"
    }
}
