/*
 * Has RidingLogRepository identify the sample riding log and forwards the resulting ID to the
 * listener, or reports failure when the repository returns -1.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class IdentifySampleRidingLogUseCase(
    private val mListener: IdentifySampleRidingLogUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    companion object {
        private const val TAG = "IdentifySampleRL_UC"
    }

    public override fun run() {
        Log.i(TAG, "run")

        // The value is named as a last processed ID, but it is delivered to
        // onSuccessIdentifySampleRidinLog as the sample riding log ID.
        val sampleRidingLogLastProcessedID = RidingLogRepository.identifySampleRidingLog()

        if (sampleRidingLogLastProcessedID != -1) {
            mListener.onSuccessIdentifySampleRidinLog(sampleRidingLogLastProcessedID)
        } else {
            mListener.onFailIdentifySampleRidingLog()
        }
    }

    override fun className(): String {
        return "IdentifySampleRidingLogUseCase"
    }
}
