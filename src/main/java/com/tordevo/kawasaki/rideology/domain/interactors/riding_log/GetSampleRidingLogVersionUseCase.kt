/*
 * Looks up the version of the sample riding log with the given ID in RidingLogRepository and
 * passes it, together with that ID, to the listener.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetSampleRidingLogVersionUseCase(
    var sampleRidingLogID: Int,
    private val mListener: GetSampleRidingLogVersionUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    companion object {
        private const val TAG = "GetSampleRidingLogVersionUC"
    }

    public override fun run() {
        val sampleRidingLogVersion = RidingLogRepository.getSampleRidingLogVersion(sampleRidingLogID)

        // -1 is the repository's missing-version value, so any other number, including 0, counts
        // as a version.
        if (sampleRidingLogVersion != -1) {
            mListener.onSuccessGetSampleRidingLogVersion(sampleRidingLogVersion, sampleRidingLogID)
        } else {
            mListener.onFailGetSampleRidingLogVersion()
        }
    }

    override fun className(): String {
        return "GetSampleRidingLogVersionUseCase"
    }

}
