/*
 * Builds a chart line for the rear suspension stroke from a riding log and hands it to a listener.
 * When run, it first finds the log's largest and smallest rear stroke values, then turns each
 * record into a chart point. The x value is milliseconds since the start date and the y value is
 * the stroke scaled into the chart's vertical bounds. The points are sorted by x and wrapped in a
 * line data set with no dots or value labels, drawn as a horizontal Bezier curve. An empty log
 * gives bounds of 0 and 0 and delivers an empty data set.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_mr_data_processing

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogMrInterface
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import java.util.Collections
import java.util.Date

class ProcessSuspensionStrokeRrUseCase(
    private val maxY: Float,
    private val minY: Float,
    startDate: Date,
    list: ArrayList<RidingLogMrInterface>,
    listener: ProcessSuspensionStrokeRrUseCaseListener,
    executor: AbstractExecutor
) :
    AbstractInteractor(executor) {

    private val mListener: ProcessSuspensionStrokeRrUseCaseListener = listener
    private val mList: ArrayList<RidingLogMrInterface> = list
    private val mStartDate: Date = startDate

    /**
     * Placeholder bounds for the stroke data. run overwrites both before any point is mapped,
     * because mapYValue reads them.
     */
    private var maxValue: Float = 512f
    private var minValue: Float = -512f

    companion object {
        private const val TAG = "ProcessSuspStrokeRr_UC"

        private const val SMOOTH_LEVEL = 1
    }

    override fun run() {
        val p = getMaxAndMin()
        maxValue = p.first
        minValue = p.second
        Log.i(TAG, "run : max= $maxValue, min= $minValue")

        val resultData = ArrayList<Entry>()
        mList.forEach {
            // Elapsed milliseconds since mStartDate, converted to Float for the chart's x axis.
            val time = (it.arrivingTimeValue - mStartDate.time).toFloat()

            // The raw stroke is kept as the entry's data object, so tooltips or other readers can
            // still get the unscaled value after y has been mapped.
            val value = mapYValue(it.rrSuspensionStrokeValue)
            resultData.add(
                Entry(
                    time,
                    value,
                    it.rrSuspensionStrokeValue
                )
            )
        }
        // The chart library expects entries in ascending x order. The log order is not relied on.
        Collections.sort(resultData, EntryXComparator())

        val dataSet = LineDataSet(
            resultData,
            TAG
        )

        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER


        mListener.onSuspensionStrokeRrProcessed(dataSet)
    }    


    /**
     * Maps linearly from [minValue, maxValue] to [minY + 10, maxY - 10], so the line stays 10
     * units inside each chart edge. For example, with minY=0, maxY=100, minValue=-50, maxValue=50
     * and a value of 0: 50 * 80 / 100 + 10 = 50.
     */
    private fun mapYValue(value: Float): Float {
        val padding = 10f

        val sf =
            (value.minus(minValue).times((maxY.minus(minY).minus(padding.times(2)))).div((maxValue.minus(minValue)))).plus(
                minY.plus(padding)
            )



        // When every stroke is equal, maxValue - minValue is 0, the result is NaN or infinite, and
        // the point is placed at 10 instead.
        if (sf.isNaN() || sf.isInfinite()) {
            return padding
        }

        return sf
    }


    /**
     * Scans the list twice, once for the largest rear stroke and once for the smallest. Returns
     * (max, min), or (0, 0) when the list is empty.
     */
    private fun getMaxAndMin(): Pair<Float, Float> {
        val maxRiding = mList.maxByOrNull { it.rrSuspensionStrokeValue }
        var maxValue = 0f
        if (maxRiding != null) {
            maxValue = maxRiding.rrSuspensionStrokeValue
        }

        val minRiding = mList.minByOrNull { it.rrSuspensionStrokeValue }
        var minValue = 0f
        if (minRiding != null) {
            minValue = minRiding.rrSuspensionStrokeValue
        }

        return Pair(maxValue, minValue)
    }


    override fun className(): String = TAG
}
