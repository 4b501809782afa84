/*
 * Looks up all riding log headers through RidingLogRepository when run, and reports the outcome to
 * the listener given at construction. run makes one repository call and then exactly one listener
 * call: the found callback with the list if the result is non-null, and the not-found callback
 * otherwise.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetListOfRidingLogHeaderUseCase(listener: GetListOfRidingLogHeaderUseCaseListener, executor: AbstractExecutor)
    : AbstractInteractor(executor)
{
    private val mListener: GetListOfRidingLogHeaderUseCaseListener = listener

    override fun run() {
        Log.i(TAG, "run")

        val ridingLogHeaderList = RidingLogRepository.getListOfRidingLogHeaders()
        if(ridingLogHeaderList != null) {
            mListener.onRidingLogHeadersFound(ridingLogHeaderList)
        } else {
            mListener.onRidingLogHeadersNotFound()
        }
    }

    /**
     * Returns a fixed literal here, where the sibling use cases return their TAG.
     */
    override fun className(): String {
        return "GetListOfRidingLogHeaderUseCase"
    }

    companion object {
        private const val TAG = "GetListOfRidingLogH_UC"
    }
}
