/*
 * Asks the repository to store a map thumbnail path for one riding-log header, then tells a
 * listener whether it worked. Unlike the custom-thumbnail case, the path here is non-null and the
 * success callback does not return it.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateRidingLogHeaderMapThumbnailUseCase(private val mModel: VehicleModel,
                                               private val mHeaderID: Int,
                                               private val mPath: String,
                                               private val mListener: UpdateRidingLogHeaderMapThumbnailUseCaseListener,
                                               executor: AbstractExecutor) : AbstractInteractor(executor){

    companion object {
        private val TAG = "UpdateMapThumbnail_UC"
    }

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run: $TAG")
        // The repository's boolean alone decides which callback runs. Exactly one fires per run,
        // on the calling thread.
        if (RidingLogRepository.updateRidingLogMapThumbnail(mModel, mHeaderID, mPath)){
            mListener.onUpdateMapThumbnailSuccess(mModel, mHeaderID)
        }else{
            mListener.onUpdateMapThumbnailFails()
        }
    }

}
