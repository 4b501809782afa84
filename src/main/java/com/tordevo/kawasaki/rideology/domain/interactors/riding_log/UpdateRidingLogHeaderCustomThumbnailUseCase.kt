/*
 * Asks the repository to store a custom thumbnail path for one riding-log header of a vehicle
 * model, then reports the outcome to a listener. The path may be null. It is passed on unchanged
 * to both the repository and the success callback.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateRidingLogHeaderCustomThumbnailUseCase(private val mModel: VehicleModel,
                                                  private val mHeaderID: Int,
                                                  private val mPath: String?,
                                                  private val mListener: UpdateRidingLogHeaderCustomThumbnailUseCaseListener,
                                                  executor: AbstractExecutor)
    : AbstractInteractor(executor) {

    companion object {
        private val TAG = "UpdateCustomThumbnailUC"
    }

    /**
     * Returns the same tag that the log lines use.
     */
    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")
        // The repository's boolean alone picks the callback. Exactly one callback fires per run,
        // synchronously on the thread that called run, and nothing is retried.
        if(RidingLogRepository.updateRidingLogCustomThumbnail(mModel, mHeaderID, mPath)){
            mListener.onUpdateCustomThumbnailSuccess(mModel, mHeaderID, mPath)
        }else{
            mListener.onUpdateCustomThumbnailFails()
        }
    }
}
