/*
 * Turns riding-log samples into a chart line of brake pressure over time. getBreakPressureByModel
 * converts each raw pressure according to vehicleModelID. The minimum and maximum are converted
 * the same way, so mapYValue scales values in matching units into the chart's y range. Paused
 * samples are drawn at y -3, and the gap from a paused sample to the next later sample is filled
 * with more points at -3. The sorted entries go to the listener as one LineDataSet.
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
import kotlin.math.roundToInt

class ProcessBreakPressureUseCase (private val maxY : Float, private val minY : Float, private val vehicleModelID : Int,
                                   private val mStartDate: Date, private val mList: ArrayList<RidingLogMrInterface>,
                                   private val mListener: ProcessBreakPressureUseCaseListener, executor: AbstractExecutor):
        AbstractInteractor(executor) {
    //Min, max value
    private var maxValue = 50f
    private var minValue = 0f

    companion object {
        private const val TAG = "ProcessBreakPres_UC"
        private const val SMOOTH_LEVEL = 1
    }

    override fun className() = TAG

    override fun run() {
        //get max min of BreakPressure
        getMaxAndMin().apply {
            this@ProcessBreakPressureUseCase.maxValue = first
            this@ProcessBreakPressureUseCase.minValue = second
        }

        Log.i(TAG, "run : max= $maxValue, min= $minValue")

        //data set array
        val entries = arrayListOf<Entry>()

        //add process data from data base

        var latestTimeInMillis: Float = 0f

        mList.onEach {

            val breakPressureMapper = getBreakPressureByModel(it.breakPressureValue)

            // ms
            var x = (it.arrivingTimeValue - mStartDate.time).toFloat()
            var y = mapYValue(breakPressureMapper)
            if (it.isPaused) {
                latestTimeInMillis = x
                y = -3f
            }

            entries.add(Entry(x, y, breakPressureMapper))

            //Fill the paused span with low points every 10 s
            if (latestTimeInMillis < x) {
                if (latestTimeInMillis != 0f) {
                    var ms = latestTimeInMillis / 1000f
                    var end = x / 1000f
                    while (ms < end) {
                        entries.add(Entry(ms * 1000f, -3f, breakPressureMapper))
                        ms += 10f
                    }
                    latestTimeInMillis = 0f
                    return@onEach
                }

            }
        }

        // Sorted because the chart library expects entries in ascending x.
        Collections.sort(entries, EntryXComparator())
        val dataSet = LineDataSet(entries, TAG)
        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER

        mListener.onBreakPressureProcessed(dataSet)
    }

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
            it.breakPressureValue
        }?.breakPressureValue
        val min = this.mList.minByOrNull {
            it.breakPressureValue
        }?.breakPressureValue

        return Pair(getBreakPressureByModel(max ?: 0f),getBreakPressureByModel(min ?: 0f))
    }

    /**
     * For models 0, 1, 2 and 9, the raw value is divided by 5 (256 / 50 truncated to an Int),
     * multiplied by 100 and rounded, so 128 becomes 2560. Other models just multiply by 100. This
     * also logs on every call, which is once per sample plus twice for the bounds.
     */
    private fun getBreakPressureByModel(breakPressure: Float): Float {
        Log.i(TAG, "getBreakPressureByModel :  breakPressure = ${breakPressure} breakPressure / (256 / 50) =${breakPressure/5} ")
        return when(vehicleModelID) {
            0, 1, 2, 9 -> {
                val breakPress = (256f / 50f).toInt()
                ((breakPressure / breakPress) * 100).roundToInt().toFloat()
            }
            else ->
                breakPressure * 100
        }
    }
}
