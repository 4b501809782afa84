/*
 * Builds a chart line of rear tire pressure from riding log records. getMaxAndMin runs first and
 * fills maxValue and minValue, which mapYValue needs in order to place each reading inside the
 * vertical band from minY to maxY. Each record turns into an Entry at its elapsed milliseconds
 * since the start date, with the raw pressure kept as the entry's data. The entries are sorted,
 * styled as a curved line without circles or value labels, and handed to the listener.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import java.util.ArrayList
import java.util.Collections
import java.util.Date

class ProcessTirePressureRrUseCase(private val maxY: Float, private val minY: Float, startDate: Date, private val mList: ArrayList<RidingLogInterface>,
                                   private val mListener: ProcessTirePressureRrUseCaseListener,
                                   executor: AbstractExecutor) : AbstractInteractor(executor) {
    private val mStartDate = startDate
    private var maxValue: Float = 350.0f
    private var minValue: Float = 0.0f

    companion object {
        private const val SMOOTH_LEVEL = 1
        private const val TAG = ""
    }

    override fun className(): String {
        return TAG
    }

    override fun run() {
        val pair = getMaxAndMin()
        maxValue = pair.first
        minValue = pair.second
        Log.i(TAG, "run : max= $maxValue, min= $minValue")
        val entries = ArrayList<Entry>()
        mList.forEach { item: RidingLogInterface ->
            val timeDiff = (item.arrivingTimeValue - mStartDate.time).toFloat()
            val scaledValue: Float = this.mapYValue(item.tirePressureRrValue)
            entries.add(Entry(timeDiff, scaledValue, item.tirePressureRrValue))
        }
        // Ascending x is what the chart expects, and mList is not guaranteed to be in time order,
        // so the entries are sorted here.
        Collections.sort(entries, EntryXComparator())
        val dataSet = LineDataSet(entries, "")
        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
        mListener.onTirePressureRrProcessed(dataSet)
    }

    private fun mapYValue(value: Float): Float {
        // Linear map from minValue..maxValue to minY+10..maxY-10: with minY 0, maxY 100 and range
        // 180..220, value 200 gives 80*20/40+10 = 50.
        val scaledValue: Float = ((maxY - minY - 20) * (value - minValue) / (maxValue - minValue) + (minY + 10))
        // When every reading is equal the division is 0/0, so NaN or infinity is replaced by 10.
        return if (scaledValue.isNaN() || scaledValue.isInfinite()) 10f else scaledValue
    }

    private fun getMaxAndMin(): Pair<Float, Float> {
        // Yields (largest, smallest) rear pressure; an empty list gives (0, 0) and no entries.
        var minValueLocal = mList.maxByOrNull { entry -> entry.tirePressureRrValue }?.tirePressureRrValue ?: 0f
        val maxValueLocal = mList.minByOrNull { entry -> entry.tirePressureRrValue }?.tirePressureRrValue ?: 0f
        return Pair(minValueLocal, maxValueLocal)
    }
}
