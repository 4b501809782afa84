/*
 * Turns a list of high-rate riding log samples into a roll-rate line for the chart. run first asks
 * getMaxAndMin for the roll-rate extremes and stores them in maxValue and minValue. mapYValue
 * reads those fields, so they must be set before any sample is mapped. Each sample becomes an
 * Entry: x is its arrival time minus the start date's time, y is the scaled value and the entry
 * data is the raw roll rate. The sorted data set is handed to the listener.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_hr_data_processing

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHrInterface
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import java.util.ArrayList
import java.util.Date

class ProcessRollRateUseCase(
    private val maxY: Float,
    private val minY: Float,
    startDate: Date,
    list: ArrayList<RidingLogHrInterface>,
    listener: ProcessRollRateUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    private val mListener = listener
    private val mList = list
    private val mStartDate = startDate
    /**
     * Both defaults are replaced by the data's own extremes at the start of run.
     */
    private var maxValue = 200.0f
    private var minValue = -200.0f

    override fun run() {
        getMaxAndMin().apply {
            maxValue = first
            minValue = second
        }
        Log.i(TAG, "run : max= $maxValue, min= $minValue")
        var value: Float
        var valueMapping: Float
        val entryList: List<Entry> = mList
            .map {
                value = (it.arrivingTimeValue - mStartDate.time).toFloat()
                valueMapping = mapYValue(it.rollRateValue)
                return@map Entry(value, valueMapping, it.rollRateValue)
            }
            .sortedWith(EntryXComparator())
        val lineDataSet = LineDataSet(entryList,TAG).apply {
            setDrawCircles(false)
            setDrawValues(false)
            mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        }
        mListener.onRollRateProcessed(lineDataSet)
    }

    // Scales a value into the chart's Y range, keeping a margin of 10 on each side
    private fun mapYValue(value: Float): Float {
        // With minY 0, maxY 100, minValue -50 and maxValue 50, a value of 0 maps to 50*80/100+10 =
        // 50. Equal extremes, from a single distinct value or an empty list, give 0/0 = NaN, which
        // falls back to 10.
        return (((value - minValue) * ((maxY - minY) - 20)) / (maxValue - minValue) + (minY + 10))
            .let {
                if (it.isInfinite() || it.isNaN()) {
                    10.0f
                } else {
                    it
                }
            }
    }

    /**
     * Scans the list once for the largest roll rate and once for the smallest. An empty list
     * yields (0, 0).
     */
    private fun getMaxAndMin(): Pair<Float, Float> {
        val max: Float
        val min: Float

        max = mList.maxByOrNull {
            it.rollRateValue
        }?.rollRateValue?:0f

        min = mList.minByOrNull {
            it.rollRateValue
        }?.rollRateValue?:0f

        return Pair(max, min)
    }

    companion object {
        private const val TAG = ""
        private const val SMOOTH_LEVEL = 1
    }

    override fun className() = TAG

}
