/*
 * Looks up the header for one vehicle model and header ID through RidingLogRepository and reports
 * it to a listener. Unlike the list lookups, the found callback also passes back the model this
 * instance was built with, so the receiver gets the header paired with its model. A null result
 * triggers the not-found callback instead.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetRidingLogHeaderUseCase (model: VehicleModel, headerID: Int, listener: GetRidingLogHeaderUseCaseListener, executor: AbstractExecutor)
    : AbstractInteractor(executor)
{
    private val mListener = listener
    private val mModel = model
    private val mHeaderID = headerID

    override fun run() {
        Log.i(TAG, "run")

        val result = RidingLogRepository.getRidingLogHeaderFor(mModel, mHeaderID)
        if(result != null) {
            mListener.onRidingLogHeaderFound(result, mModel)
        } else {
            mListener.onRidingLogHeaderNotFound()
        }

    }

    override fun className(): String {
        return TAG
    }

    companion object {
        private const val TAG = "GetRidingLogHeader_UC"
    }
}
