/*
 * Asks RidingLogRepository for the ID of the sample riding log and reports it to the listener,
 * treating a return of -1 from the repository as no sample found.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetSampleRidingLogIDUseCase(
    private val mListener: GetSampleRidingLogIDUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    companion object {
        private const val TAG = "GetSampleRidingLogID_UC"
    }

    public override fun run() {
        Log.i(TAG, "run")


        val sampleRidingLogID = RidingLogRepository.getSampleRidingLogID()


        // -1 is the repository's not-found value, so any other number, including 0, counts as a
        // valid ID.
        if (sampleRidingLogID != -1) {
            mListener.onSuccessGetSampleRidingLogIDUseCase(sampleRidingLogID)
        } else {
            mListener.onFailGetSampleRidingLogIDUseCase()
        }
    }

    override fun className(): String {
        return "GetSampleRidingLogIDUseCase"
    }
}
