/*
 * Computes the maximum and the mean wheel speed over one ride's Hr entries and reports both to a
 * listener. run loads the Hr list and the header for the same model and ID, and the header decides
 * the path first. A missing header reports not-found even when Hr data exists, and an old-format
 * header reports zeros without reading the list. Only a newer header with a non-empty Hr list
 * reaches the loop.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetMaxAndAvgSpeedWheelUseCase(model: VehicleModel, headeID: Int, listener: GetMaxAndAvgSpeedWheelUseCaseListener, executor: AbstractExecutor)
    : AbstractInteractor(executor)
{
    val mModel = model
    val mHeaderID = headeID
    val mListener = listener


    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")

        val ridingLogHr = RidingLogRepository.getRidingLogsHrFor(mModel, mHeaderID)
        val ridingLogHeader = RidingLogRepository.getRidingLogHeaderFor(mModel, mHeaderID)

        // Starts at Float.MIN_VALUE, the smallest positive float, so any positive speed replaces
        // it on the first comparison.
        var max:Float = Float.MIN_VALUE
        var accu= 0.0f
        var avg = 0.0f

        if(ridingLogHeader != null) {
            val isOldData = ridingLogHeader.isOldLog

            // old logs carry no wheel speed data
            if(isOldData){
                mListener.onMaxAndAvgSpeedWheelFound(0.0f, 0.0f)
            } else {
                if (ridingLogHr != null && ridingLogHr.isNotEmpty()) {
                    for (i in 0..(ridingLogHr.size - 1)) {
                        accu += ridingLogHr[i].wheelSpeedValue
                        if (ridingLogHr[i].wheelSpeedValue > max) {
                            max = ridingLogHr[i].wheelSpeedValue
                        }
                    }

                    // Example: speeds 10, 20 and 30 give accu 60, avg 20 and max 30. The list was
                    // checked to be non-empty, so the divisor is at least 1.
                    avg = accu / ridingLogHr.size


                    mListener.onMaxAndAvgSpeedWheelFound(max, avg)
                } else {
                    Log.e("GetMaxAndAvgSpeed_UC", "Error: Riding Log List Not found")
                    mListener.onMaxAndAvgSpeedWheelNotFound()
                }
            }
        } else {
            Log.e(TAG, "Error: Riding Log Header Not found")
            mListener.onMaxAndAvgSpeedWheelNotFound()
        }
    }

    companion object {
        private const val TAG = "GetMaxAndAvgSpeed_UC"
    }
}
