/*
 * Builds a chart line data set from a riding log's engine rpm samples. run first stores the log's
 * max and min, which mapYValue uses to stretch each reading across the caller's y band. Paused
 * samples plot at -3, and the gap to the next sample is filled every 10 seconds. The entries are
 * then sorted by x, styled as a smooth line and given to the listener.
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

class ProcessEngineRpmUseCase(
    private val maxY: Float,
    private val minY: Float,
    startDate: Date,
    list: ArrayList<RidingLogHrInterface>,
    listener: ProcessEngineRpmUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    private val mListener = listener
    private val mList = list
    private val mStartDate = startDate
    /**
     * Replaced by the log's own max and min at the start of run, and an empty log leaves both at
     * 0.
     */
    private var maxValue = 20000.0f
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
            var yValue = mapYValue(data.engineRpmValue.toFloat())
            // A paused sample plots at -3 and its x marks where the gap begins, and any later
            // paused sample moves that mark forward.
            if (data.isPaused) {
                endPausedTimeValue = xValue
                yValue = -3.0f
            }
            // The raw rpm stays as entry data beside the scaled y.
            dataList.add(Entry(xValue, yValue, data.engineRpmValue.toFloat()))

            // Fill the gap from pausing moment to pause ending moment every 10 seconds
            if (endPausedTimeValue < xValue && endPausedTimeValue != 0.0f) {
                val endSecond = xValue / 1000f
                var second = endPausedTimeValue / 1000f
                while (second < endSecond) {
                    dataList.add(Entry(second * 1000f, -3.0f, data.engineRpmValue.toFloat()))
                    second += 10f
                }
                endPausedTimeValue = 0.0f
            }
        }

        // Gap points are added after the later sample, so sorting restores the ascending x order
        // the chart library expects.
        Collections.sort(dataList, EntryXComparator())
        // Make dataSet
        val engineRpmThreshold = LineDataSet(dataList, TAG).also {
            it.setDrawCircles(false)
            it.setDrawValues(false)
            // Smooth the line
            it.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
        }

        mListener.onEngineRpmProcessed(engineRpmThreshold)
    }

    /**
     * Scales the offset from minValue by (maxValue - minValue). With min 0, max 10000, minY 0 and
     * maxY 110, 5000 maps to 55. With min 2000, max 10000 maps to 100. A flat log divides by zero
     * and falls back to 10.
     */
    private fun mapYValue(value: Float): Float {
        val yValue =
            (value - minValue) * (maxY - minY - 20.0f) / (maxValue - minValue) + (minY + 10.0f)
        return if (yValue.isNaN() || yValue.isInfinite()) 10.0f else yValue
    }

    private fun getMaxAndMin(): Pair<Float, Float> {
        val max = mList.maxByOrNull { it.engineRpmValue }?.engineRpmValue?.toFloat() ?: 0.0f
        val min = mList.minByOrNull { it.engineRpmValue }?.engineRpmValue?.toFloat() ?: 0.0f
        return Pair(max, min)
    }

    companion object {
        private const val TAG = "ProcessEngineRpm_UC"
        private const val SMOOTH_LEVEL = 1
    }

    override fun className(): String = Companion.TAG
}
