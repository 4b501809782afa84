/*
 * Fetches the Mr riding log entries for one vehicle model and header ID from RidingLogRepository
 * and hands them to a listener. The query inputs are set at construction, and run reports through
 * exactly one of the two listener methods.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetListOfRidingLogMrUseCase(model: VehicleModel, headerID: Int, listener: GetListOfRidingLogMrUseCaseListener, executor: AbstractExecutor)
    : AbstractInteractor(executor)
{
    private val mListener = listener
    private val mModel = model
    private val mHeaderID = headerID

    override fun run() {
        Log.i(TAG, "run")


        // Only a null result counts as not found, so an empty list is still passed to
        // onRidingLogMrFound.
        val result = RidingLogRepository.getRidingLogsMrFor(mModel, mHeaderID)
        if(result != null ) {
            mListener.onRidingLogMrFound(result)
        } else {
            mListener.onRidingLogMrNotFound()
        }

    }

    override fun className(): String {
        return TAG
    }

    companion object  {
        private const val TAG = "GetListOfRidingLogMr_UC"
    }

}
