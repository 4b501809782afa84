/*
 * Asks RidingLogRepository to create default riding logs where needed and reports the resulting
 * map to a listener. A non-empty map goes to the success callback and an empty one goes to the
 * error callback.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class CreateDefaultRidingLogsUseCase(listener: CreateDefaultRidingLogsUseCaseListener, executor: AbstractExecutor) :
        AbstractInteractor(executor) {

    companion object {
        private val TAG = "CreateDefaultRidingLUC"
    }

    private val mListener: CreateDefaultRidingLogsUseCaseListener = listener

    override fun className(): String {
        return CreateDefaultRidingLogsUseCase::class.java.simpleName
    }

    override fun run() {
        Log.i(TAG, "Run CreateDefaultRidingLogsUseCase")

        var map: HashMap<Int, VehicleModel> = RidingLogRepository.createDefaultRidingLogsIfNeeded()

        // Size is the only test, so any empty map reaches onErrorCreateDefaultRidingLogs, whatever
        // the reason the repository returned it.
        if ( map.size > 0) {
            Log.i(TAG, "Logs: ${map.size}")
            mListener.onSuccessCreatedDefaultRidingLogs(map)
        } else {
            mListener.onErrorCreateDefaultRidingLogs()
        }

    }
}
