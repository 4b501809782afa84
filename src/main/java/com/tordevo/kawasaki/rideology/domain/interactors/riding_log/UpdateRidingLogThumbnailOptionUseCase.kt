/*
 * Checks a thumbnail option for one riding-log header and, if the option is allowed, saves it
 * through the repository before notifying a listener. An option outside the allowed pair never
 * reaches the repository and goes straight to the fail callback.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateRidingLogThumbnailOptionUseCase(private val mModel: VehicleModel,
                                            private val mHeaderID: Int,
                                            private val mOption: Int,
                                            private val mListener: UpdateRidingLogThumbnailOptionUseCaseListener,
                                            executor: AbstractExecutor)
    : AbstractInteractor(executor) {

    companion object {
        private val TAG = "UpdRidLogThumbOpt_UC"
    }

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i("UpdRidLogThumbOpt_UC", "run")
        // Only options 1 and 2 are accepted
        if (mOption == 1 || mOption == 2) {
            // Both failure paths call the same fail callback with the model and header ID, so a
            // listener cannot tell a rejected option from a repository failure; only the log line
            // differs. For example, option 3 logs "is invalid", while a false from the repository
            // for option 2 logs "not updated".
            if (RidingLogRepository.updateRidingLogThumbnailOption(mModel, mHeaderID, mOption)) {
                mListener.onUpdateRidingLogThumbnailOptionSuccessFor(mModel, mHeaderID, mOption)
            } else {
                Log.e(TAG, "Error: option [$mOption] not updated, check RidingLogRepository")
                mListener.onUpdateRidingLogThumbnailOptionFailFor(mModel, mHeaderID)
            }
        } else {
            Log.e(TAG, "Error: option [$mOption] is invalid")
            mListener.onUpdateRidingLogThumbnailOptionFailFor(mModel, mHeaderID)
        }
    }

}
