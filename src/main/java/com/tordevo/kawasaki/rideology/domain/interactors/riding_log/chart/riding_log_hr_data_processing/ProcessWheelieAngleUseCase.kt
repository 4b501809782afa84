/*
 * Turns a list of riding-log samples into a chart line of wheelie angle over time. run first finds
 * the lowest and highest angle, which mapYValue uses to scale each angle into the chart's y range.
 * x is the time since mStartDate in milliseconds. The entries are sorted by x and passed to the
 * listener as one LineDataSet, drawn as a bezier curve with no circles or values.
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

class ProcessWheelieAngleUseCase (private val maxY : Float, private val minY : Float, private val mStartDate: Date, private val mList: ArrayList<RidingLogHrInterface>,
                                  private val mListener: ProcessWheelieAngleUseCaseListener, executor: AbstractExecutor): AbstractInteractor(executor) {
    //Min, max value
    private var maxValue = 100f
    /**
     * run replaces these defaults before any value is mapped.
     */
    private var minValue = 0f

    companion object {
        private const val TAG = ""
        private const val SMOOTH_LEVEL = 1
    }

    override fun className() = TAG

    override fun run() {
        //get max min
        getMaxAndMin().apply {
            this@ProcessWheelieAngleUseCase.maxValue = first
            this@ProcessWheelieAngleUseCase.minValue = second
        }
        Log.i(TAG, "run : max= $maxValue, min= $minValue")

        val entries = arrayListOf<Entry>()


        mList.onEach {

            val x = (it.arrivingTimeValue - mStartDate.time).toFloat() // ms

            val y = mapYValue(it.wheelieAngleValue)


            // The raw angle is kept as the entry's data, while y holds the scaled value.
            entries.add(Entry(x, y, it.wheelieAngleValue))
        }

        //Sort by x

        Collections.sort(entries, EntryXComparator())
        val dataSet = LineDataSet(entries, "")
        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER

        mListener.onWheelieAngleProcessed(dataSet)
    }

    /**
     * Maps value linearly from minValue..maxValue onto minY + 10 .. maxY - 10. For example, with
     * maxY 220, minY 20 and a range of 0..50, the value 25 gives 180 * 25 / 50 + 30 = 120. When
     * every angle is equal the range is zero, the result is NaN, and 10 is returned instead.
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
            it.wheelieAngleValue
        }?.wheelieAngleValue
        val min = this.mList.minByOrNull {
            it.wheelieAngleValue
        }?.wheelieAngleValue

        return Pair(max ?: 0f, min ?: 0f)
    }
}
