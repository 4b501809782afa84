/*
 * Builds a chart line data set from a riding log's boost pressure samples. run first stores the
 * log's max and min, then scales each sample into the caller's y band with mapYValue, which
 * divides by that max. Paused samples plot at -3 and their gap is filled every 10 seconds. The
 * sorted entries become a smooth line that is handed to the listener.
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
import java.util.Collections
import java.util.Date

class ProcessBoostPressureUseCase(
    private val maxY: Float,
    private val minY: Float,
    startDate: Date,
    list: ArrayList<RidingLogHrInterface>,
    listener: ProcessBoostPressureUseCaseListener,
    executor: AbstractExecutor,
) :
    AbstractInteractor(executor) {

    private val mListener = listener
    private val mList = list
    private val mStartDate = startDate
    /**
     * run overwrites both values from getMaxAndMin before any scaling, and an empty log sets them
     * to 0.
     */
    private var maxValue = 253.0f
    private var minValue: Float = 0f

    override fun run() {
        getMaxAndMin().apply {
            maxValue = this.first
            minValue = this.second
        }
        Log.i(TAG, "run : max= $maxValue, min= $minValue")

        val dataList = ArrayList<Entry>()
        var endPausedTimeValue = 0.0f
        for (data in mList) {
            // Mark x axis value as second (second * 1000f)
            val xValue = (data.arrivingTimeValue - mStartDate.time).toFloat()
            var yValue = mapYValue(data.boostPressureValue.toFloat())
            if (data.isPaused) {
                endPausedTimeValue = xValue
                yValue = -3.0f
            }
            // The raw pressure is kept as entry data beside the scaled y.
            dataList.add(Entry(xValue, yValue, data.boostPressureValue.toFloat()))

            // Fill the gap from pausing moment to pause ending moment every 10 seconds
            if (endPausedTimeValue < xValue && endPausedTimeValue != 0.0f) {
                val endSecond = xValue / 1000f
                var second = endPausedTimeValue / 1000f
                while (second < endSecond) {
                    dataList.add(Entry(second * 1000f, -3.0f, data.boostPressureValue.toFloat()))
                    second += 10f
                }
                endPausedTimeValue = 0.0f
            }
        }

        // Fill points are added after the later sample, so sorting restores ascending x.
        Collections.sort(dataList, EntryXComparator())
        // Make dataSet
        val boostPressureThreshold = LineDataSet(dataList, TAG).also {
            it.setDrawCircles(false)
            it.setDrawValues(false)
            // Smooth the line
            it.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
        }

        mListener.onBoostPressureProcessed(boostPressureThreshold)
    }

    /**
     * Scales from zero rather than from minValue. With max 200, maxY 110 and minY 0, a reading of
     * 100 maps to 55 and 200 maps to 100. A zero max gives NaN or infinity, so the result falls
     * back to 10.
     */
    private fun mapYValue(value: Float): Float {
        val yValue =
            value * (maxY - minY - 20.0f) / maxValue + (minY + 10.0f)
        return if (yValue.isNaN() || yValue.isInfinite()) 10.0f else yValue
    }

    private fun getMaxAndMin(): Pair<Float, Float> {
        val max = mList.maxByOrNull { it.boostPressureValue }?.boostPressureValue?.toFloat() ?: 0.0f
        val min = mList.minByOrNull { it.boostPressureValue }?.boostPressureValue?.toFloat() ?: 0.0f
        return Pair(max, min)
    }

    companion object {
        private const val TAG = "ProcessBoostPressure_UC"
        private const val SMOOTH_LEVEL = 1
    }

    override fun className(): String = Companion.TAG
}
