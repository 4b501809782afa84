/*
 * Plots odometer readings over time as a smoothed line. run first finds the smallest and largest
 * reading. Each record then becomes an Entry at milliseconds since mStartDate, with the reading
 * scaled into the minY..maxY band and the raw reading kept as data. Unlike the gear and fuel
 * charts, paused records get no special treatment. The sorted LineDataSet goes to the listener.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import java.util.Collections
import java.util.Date

class ProcessOdometerUseCase(
    private val maxY: Float,
    private val minY: Float,
    private val mStartDate: Date,
    private val mList: ArrayList<RidingLogInterface>,
    private val mListener: ProcessOdometerUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    private var maxValue = 999999f
    private var minValue = 0f

    companion object {
        private const val TAG = ""
        private const val SMOOTH_LEVEL = 1
    }

    override fun className(): String = TAG

    override fun run() {

        // maxValue and minValue must be set before mapping, because mapYValue reads them.
        val maxMinValue = getMaxAndMin()
        maxValue = maxMinValue.first
        minValue = maxMinValue.second
        Log.i(TAG, "run : max= $maxValue, min= $minValue")
        val entries = ArrayList<Entry>()

        for (i in mList.indices) {
            val odometerInterface = mList[i]

            val mapX = (odometerInterface.arrivingTimeValue - mStartDate.time).toFloat()
            val mapY = mapYValue(odometerInterface.odometerValue.toFloat())
            val entry = Entry(mapX, mapY, odometerInterface.odometerValue.toFloat())
            entries.add(entry)

        }

        Collections.sort(entries, EntryXComparator())
        val dataSet = LineDataSet(entries, TAG)
        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        mListener.onOdometerProcessed(dataSet)
    }

    /**
     * For readings from 1000 to 1200 with minY 0 and maxY 100, a reading of 1100 gives
     * 100*80/200+10 = 50. Equal readings or an empty list make 0/0, and the NaN falls back to 10.
     */
    private fun mapYValue(value: Float): Float {
        var mappedValue = ((value - minValue) * (maxY - minY - 20f)) / (maxValue - minValue) + (minY + 10f)
        return if (!mappedValue.isNaN() && !mappedValue.isInfinite()) {
            mappedValue
        } else
            10f
    }

    /**
     * An empty list yields (0, 0).
     */
    private fun getMaxAndMin(): Pair<Float, Float> {

        var maxValue = 0f

        mList.maxByOrNull { it.odometerValue }?.let {
            maxValue = it.odometerValue.toFloat()
        }

        var minValue = 0f
        mList.minByOrNull { it.odometerValue }?.let {
            minValue = it.odometerValue.toFloat()
        }

        return Pair(maxValue, minValue)

    }

}
