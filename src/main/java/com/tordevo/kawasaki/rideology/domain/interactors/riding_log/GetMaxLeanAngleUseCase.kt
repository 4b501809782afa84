/*
 * Finds the largest lean to each side across one ride's Hr entries and reports both as
 * non-negative magnitudes. run scans each entry's lean angle once, tracking the lowest and the
 * highest value. A null list gives the not-found callback, while an empty list still reports found
 * with zeros.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetMaxLeanAngleUseCase (model: VehicleModel, headerID: Int, listener: GetMaxLeanAngleUseCaseListener, executor: AbstractExecutor)
    : AbstractInteractor(executor)
{
    val mModel = model
    val mHeaderID = headerID
    val mListener = listener

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")
        val ridingLogHr = RidingLogRepository.getRidingLogsHrFor(mModel, mHeaderID)

        // Both extremes start at 0, so a side the rider never leaned to reports 0. For example,
        // angles 5, 12 and -8 give left 8 and right 12, while angles 3 and 7 alone give left 0 and
        // right 7.
        var max:Float = 0.0f
        var min:Float = 0.0f

        if(ridingLogHr != null) {
            for(i in 0..(ridingLogHr.size -1)) {
                if(ridingLogHr[i].leanAngleValue < min){ min = ridingLogHr[i].leanAngleValue }
                if(ridingLogHr[i].leanAngleValue > max){ max = ridingLogHr[i].leanAngleValue }
            }

            // the most negative angle is reported as the left lean, the most positive as the right lean
            mListener.onMaxLeanAngleFound(Math.abs(min), max)
        } else {
            Log.e("GetMaxLeanAngle_UC", "Error: Riding Log List Not found")
            mListener.onMaxLeanAngleNotFound()
        }

    }

    companion object {
        private const val TAG = "GetMaxLeanAngle_UC"
    }

}
