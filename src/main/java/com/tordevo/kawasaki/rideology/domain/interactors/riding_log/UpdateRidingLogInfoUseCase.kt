/*
 * Turns a map of integers into riding-log info records, saves them for one header through the
 * repository, and reports success or failure to a listener. Each entry becomes one record, with
 * the feature name looked up from the entry's value.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.riding_log.RidingLogInfo
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInfoInterface
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateRidingLogInfoUseCase(private val mModel: VehicleModel,
                                 private val mHeaderID: Int,
                                 private val mRLList: HashMap<Int, Int>,
                                 private val mListener: UpdateRidingLogInfoUseCaseListener,
                                 executor: AbstractExecutor)
    : AbstractInteractor(executor) {

    companion object {
        private val TAG = "UpdateRidingLogInfoUC"
    }

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")
        val rLInfos = ArrayList<RidingLogInfoInterface>()
        // HashMap iteration order is not guaranteed, so the records may not follow key order.
        for (it in mRLList.keys) {
            // Indexing returns Int?, hence the let. For the entry 3 to 7 this builds
            // RidingLogInfo(7, 3, feature name of 7).
            mRLList[it]?.let { value ->
                val riLoInfo = RidingLogInfo(value, it, RidingLogRepository.getRidingLogFeatureName(value))
                rLInfos.add(riLoInfo)
            }
        }

        // If no record was built, the failure callback runs without any repository call.
        if (rLInfos.size > 0) {
            if (RidingLogRepository.updateRidingLogInfo(mModel, mHeaderID, rLInfos)) {
                mListener.onUpdateRidingLogInfoSuccess()
            } else {
                mListener.onUpdateRidingLogInfoFails()
            }
        } else {
            mListener.onUpdateRidingLogInfoFails()
        }
    }

}
