/*
 * Loads the entries and the header for one model and header ID, then reports the lowest, highest
 * and mean instant fuel consumption to a listener. Old logs get zeros for all three values.
 * Otherwise, entries holding the not-available value are dropped before the figures are taken, and
 * a missing entry list leads to the not-found callback.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetBestAndAvgMileageUseCase(model: VehicleModel, headerID: Int, listener: GetBestAndAvgMileageUseCaseListener, executor: AbstractExecutor) : AbstractInteractor(executor) {

    companion object {
        private val TAG = "GetBestAndAvgMileage_UC"
    }

    private val mModel: VehicleModel = model
    private val mHeaderID: Int = headerID
    private val mListener: GetBestAndAvgMileageUseCaseListener = listener

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")

        var returnBest = 0f
        var returnWorst = 0f
        var returnAvg = 0f

        //get all riding_log
        val logList: List<RidingLogInterface>? = RidingLogRepository.getRidingLogsFor(mModel, mHeaderID)
        val rideHeader = RidingLogRepository.getRidingLogHeaderFor(mModel, mHeaderID)

        // Only a header with a non-null isOldLog goes further; otherwise run() returns without
        // calling the listener.
        if(rideHeader?.isOldLog != null){
            if(rideHeader.isOldLog == true){
                mListener.onBestAndAvgMileageFound(returnBest, returnWorst, returnAvg)
            }else{
                if(logList != null){
                    // value reported when the fuel consumption is not available
                    var valueNotUsed: Float = 409.5f
                    // The not-available value depends on the model: 409.5 by default and 102.3 for
                    // models 0, 1, 2 and 9. An entry is dropped only if it equals that value
                    // exactly.
                    if((rideHeader.modelID == 0) ||
                            (rideHeader.modelID == 1) ||
                            (rideHeader.modelID == 2) ||
                            (rideHeader.modelID == 9)) {
                        valueNotUsed = 102.3f
                    }

                    val tempList = logList.filter { it.instantFuelConsumptionValue != valueNotUsed}

                    // The lowest value is reported as best and the highest as worst; on an empty
                    // filtered list both fall back to 0.
                    returnBest = tempList.minOfOrNull { it.instantFuelConsumptionValue } ?: 0f
                    returnWorst = tempList.maxOfOrNull { it.instantFuelConsumptionValue } ?: 0f
                    returnAvg = tempList.map{ element -> element.instantFuelConsumptionValue }.average().toFloat()
                    // average() of an empty list is NaN, for example when every entry held the
                    // not-available value, so NaN is turned into 0.
                    if (returnAvg.isNaN()){
                        returnAvg = 0f
                    }
                    mListener.onBestAndAvgMileageFound(returnBest, returnWorst, returnAvg)
                }else{
                    Log.e(TAG, "Error: Riding Log List Not found")
                    mListener.onBestAndAvgMileageNotFound()
                }
            }
        }
    }
}
