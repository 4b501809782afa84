/*
 * Builds a chart line data set from a riding log's acceleration samples. run first sets maxValue
 * and minValue from getMaxAndMin, and mapYValue reads them, so that step must come before any
 * scaling. Each sample is then scaled into the caller's y band. Paused samples plot low and their
 * gap is filled, then the entries are sorted, styled as a smooth line and passed to the listener.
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

class ProcessAccelerationUseCase(
    private val maxY: Float,
    private val minY: Float,
    startDate: Date,
    list: ArrayList<RidingLogHrInterface>,
    listener: ProcessAccelerationUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    private val mListener = listener
    private val mList = list
    private val mStartDate = startDate
    /**
     * These ±2 defaults stay in place when getMaxAndMin yields zero, as it does for an empty log.
     */
    private var maxValue = 2.0f
    private var minValue = (-2.0f)

    override fun run() {
        getMaxAndMin().apply {
            maxValue = if (this.first != 0.0f) this.first else maxValue
            minValue = if (this.second != 0.0f) this.second else minValue
        }
        Log.i(TAG, "run : max= $maxValue, min= $minValue")
        val dataList = ArrayList<Entry>()
        var endPausedTimeValue = 0.0f
        for (data in mList) {
            // Mark x axis value as second (second * 1000f)
            val xValue = (data.arrivingTimeValue - mStartDate.time).toFloat()
            var yValue = mapYValue(data.accelerationValue)
            if (data.isPaused) {
                endPausedTimeValue = xValue
                // A paused sample plots at -5, and its x marks where a gap begins.
                yValue = -5.0f
            }
            dataList.add(Entry(xValue, yValue, data.accelerationValue))

            // Fill the gap from pausing moment to pause ending moment every 10 seconds
            if (endPausedTimeValue < xValue && endPausedTimeValue != 0.0f) {
                val endSecond = xValue / 1000f
                var second = endPausedTimeValue / 1000f
                while (second < endSecond) {
                    dataList.add(Entry(second * 1000f, -5.0f, data.accelerationValue))
                    second += 10f
                }
                endPausedTimeValue = 0.0f
            }
        }

        // Fill points are added after the later sample, so sorting restores the ascending x order
        // the chart library expects.
        Collections.sort(dataList, EntryXComparator())
        // Make dataSet
        val accelerationThreshold = LineDataSet(dataList, TAG).also {
            it.setDrawCircles(false)
            it.setDrawValues(false)
            // Smooth the line
            it.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
        }

        mListener.onAccelerationProcessed(accelerationThreshold)
    }

    /**
     * For the range -3 to 3 the span is 6, so with maxY 110 and minY 0 the values -3, 0 and 3 map
     * to 10, 55 and 100, which leaves a 10-unit margin at each edge.
     */
    private fun mapYValue(value: Float): Float {
        val minYRange = if (minValue < 0.0f) minValue - minValue else minValue
        val maxYRange = maxValue - if (minValue < 0.0f) minValue else 0.0f
        val valueWithinRange = value - if (minValue < 0.0f) minValue else 0.0f
        val yValue =
            valueWithinRange * (maxY - minY - 20.0f) / (maxYRange - minYRange) + (minY + 10.0f)
        return if (yValue.isNaN() || yValue.isInfinite()) 10.0f else yValue
    }

    // Symmetric range around zero, sized by the larger magnitude of max and min
    private fun getMaxAndMin(): Pair<Float, Float> {
        val max = mList.maxByOrNull { it.accelerationValue }?.accelerationValue ?: 0.0f
        val min = mList.minByOrNull { it.accelerationValue }?.accelerationValue ?: 0.0f
        return if (min + max < 0) Pair(-min, min) else Pair(max, -max)
    }

    companion object {
        private const val TAG = "ProcessAccelerationUseCase"
        private const val SMOOTH_LEVEL = 1
    }

    override fun className(): String = Companion.TAG
}
