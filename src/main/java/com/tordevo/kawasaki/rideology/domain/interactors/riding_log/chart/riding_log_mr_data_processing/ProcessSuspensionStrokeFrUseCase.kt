/*
 * Turns riding-log samples into a chart line of front suspension stroke over time. run finds the
 * lowest and highest stroke in the list, and mapYValue scales each stroke into the chart's y range
 * between those bounds. x is the time in milliseconds since mStartDate. Entries are sorted by x
 * and handed to the listener as one LineDataSet, drawn as a bezier curve with no circles or
 * values.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_mr_data_processing

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogMrInterface
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import java.util.ArrayList
import java.util.Collections
import java.util.Date

class ProcessSuspensionStrokeFrUseCase (private val maxY : Float, private val minY : Float,
                                   private val mStartDate: Date, private val mList: ArrayList<RidingLogMrInterface>,
                                   private val mListener: ProcessSuspensionStrokeFrUseCaseListener, executor: AbstractExecutor):
        AbstractInteractor(executor) {
    //Min, max value
    private var maxValue = 512f
    /**
     * run replaces these before any mapping, and an empty list sets both to 0.
     */
    private var minValue = -512f

    companion object {
        private const val TAG = "ProcessSuspStrokeFr_UC"
        private const val SMOOTH_LEVEL = 1
    }

    override fun className() = TAG

    override fun run() {

        //get max min of front suspension stroke
        getMaxAndMin().apply {
            this@ProcessSuspensionStrokeFrUseCase.maxValue = first
            this@ProcessSuspensionStrokeFrUseCase.minValue = second
        }
        Log.i(TAG, "run : max= $maxValue, min= $minValue")

        //data set array
        val entries = arrayListOf<Entry>()

        //add process data from data base

        mList.onEach {
            val x = (it.arrivingTimeValue - mStartDate.time).toFloat() // ms
            val y = mapYValue(it.frSuspensionStrokeValue)
            entries.add(Entry(x, y, it.frSuspensionStrokeValue))
        }

        Collections.sort(entries, EntryXComparator())
        val dataSet = LineDataSet(entries, TAG)
        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER

        mListener.onSuspensionStrokeFrProcessed(dataSet)
    }

    /**
     * Maps value linearly from minValue..maxValue onto minY + 10 .. maxY - 10. For example, with a
     * range of -512..512, maxY 220 and minY 20, a stroke of 0 gives 180 * 512 / 1024 + 30 = 120.
     * When all strokes are equal, the zero range makes the result NaN, and 10 is returned.
     */
    private fun mapYValue(value: Float): Float {

        //Scale data to Max min, with a margin of 10 on each side
        val result = (((maxY - minY - 20).toFloat() * (value - minValue)) / (maxValue - minValue).toFloat()) + (minY + 10f)

        //Fall back when the result is not a finite number
        return if (result.isNaN() or result.isInfinite()) {
            10f
        } else {
            result
        }
    }

    private fun getMaxAndMin(): Pair<Float, Float> {
        val max = this.mList.maxByOrNull {
            it.frSuspensionStrokeValue
        }?.frSuspensionStrokeValue
        val min = this.mList.minByOrNull {
            it.frSuspensionStrokeValue
        }?.frSuspensionStrokeValue

        return Pair(max ?: 0f,min ?: 0f)
    }
}
