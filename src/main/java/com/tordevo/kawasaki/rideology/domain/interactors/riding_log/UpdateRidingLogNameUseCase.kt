/*
 * Renames one riding-log header of a vehicle model through the repository and reports the outcome
 * to a listener. The new name is passed on exactly as given, with no trimming or emptiness check,
 * and is echoed back on success.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

/**
 * Unlike the sibling use cases, the new name comes first, ahead of the model and header ID.
 */
class UpdateRidingLogNameUseCase(private val mNewName: String,
                                 private val mModel: VehicleModel,
                                 private val mHeaderID: Int,
                                 private val mListener: UpdateRidingLogNameUseCaseListener,
                                 executor: AbstractExecutor) : AbstractInteractor(executor){

    companion object {
        private val TAG = "UpdateRidingLogName_UC"
    }

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")
        // Each branch logs before its callback. The failure callback carries no detail because the
        // repository returns only a boolean.
        if (RidingLogRepository.updateRidingLogNameFor(mModel, mHeaderID, mNewName)){
            Log.i(TAG, "New name updated")
            mListener.onRidingLogNameUpdatedFor(mModel, mHeaderID, mNewName)
        }else{
            Log.e(TAG, "Error: Check RidingLog Repository")
            mListener.onRidingLogNameUpdatedFail()
        }
    }
}
