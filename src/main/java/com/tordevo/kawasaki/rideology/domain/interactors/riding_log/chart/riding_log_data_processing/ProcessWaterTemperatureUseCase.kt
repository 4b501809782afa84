/*
 * Builds a water temperature chart line from riding log records and marks paused stretches at a
 * fixed y of -3. run calls getMaxAndMin to set maxValue to the largest reading not above 360 and
 * minValue to the smallest reading, then turns each record into an Entry at its elapsed
 * milliseconds after the start date. Readings above maxValue become WATER_TEMP_ERROR, and
 * mapYValue scales the rest from zero up to maxValue. After a pause, filler entries are added
 * every ten seconds up to the next unpaused record, so the entries are sorted before the
 * LineDataSet reaches the listener.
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

class ProcessWaterTemperatureUseCase(private val maxY: Float, private val minY: Float, startDate: Date, private val mList: ArrayList<RidingLogInterface>,
                                     private val mListener: ProcessWaterTemperatureUseCaseListener,
                                     executor: AbstractExecutor) : AbstractInteractor(executor) {
    private val mStartDate = startDate
    /**
     * Acts as the 360 cutoff inside getMaxAndMin, then is replaced by the largest reading at or
     * under it.
     */
    private var maxValue: Float = 360.0f
    private var minValue: Float = 0.0f

    companion object {
        private const val SMOOTH_LEVEL = 1
        const val WATER_TEMP_ERROR = 511
        private const val TAG = "ProcessWaterTemp_UC"
    }

    override fun className(): String {
        return TAG
    }

    override fun run() {
        val pair = getMaxAndMin()
        this.maxValue = pair.first
        this.minValue = pair.second
        val entries = ArrayList<Entry>()
        // Elapsed time of the latest paused record; 0 means there is no pending gap to fill.
        var secondsPaused = 0f

        mList.forEach { item: RidingLogInterface ->
            Log.i(TAG, "waterTempVal = ${item.waterTempValue}")
            val waterTempVal =
                    if (item.waterTempValue > maxValue + 0)
                        WATER_TEMP_ERROR.toFloat()
                            else item.waterTempValue

            val timeDiff = (item.arrivingTimeValue - mStartDate.time).toFloat()
            var scaledValue: Float = this.mapYValue(waterTempVal)

            // A paused record is drawn at -3, and its time is remembered so the next unpaused
            // record can fill the gap.
            if (item.isPaused) {
                scaledValue = -3.0f
                secondsPaused = timeDiff
            }

            entries.add(Entry(timeDiff, scaledValue, waterTempVal))
            // fill gaps in the chart
            if ((secondsPaused < timeDiff) && (secondsPaused != 0f)) {
                // Reached only on the first unpaused record after a pause, because a paused record
                // sets secondsPaused equal to its own timeDiff. A pause exactly at the start date
                // leaves secondsPaused 0 and gets no filler.
                val seconds = timeDiff /1000
                var secondsPausedIn = secondsPaused/1000
                // E.g. pause at 20000 ms and next record at 45000 ms: fillers at x 20000, 30000
                // and 40000, all at -3, carrying this record's temperature.
                while (secondsPausedIn < seconds) {
                    Log.i(TAG, "secondsPaused = $secondsPausedIn  seconds=$seconds  waterTempVal=$waterTempVal ")
                    entries.add(Entry(secondsPausedIn * 1000, -3.0f, waterTempVal))
                    secondsPausedIn += 10F
                }
                secondsPaused = 0f
                return@forEach
            }

        }

        // Filler entries are appended after the record that ends the gap, so sorting by x restores
        // time order.
        Collections.sort(entries, EntryXComparator())
        val dataSet = LineDataSet(entries, "ProcessWaterTemp_UC")
        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)
        mListener.onWaterTemperatureProcessed(dataSet)

    }

    private fun mapYValue(value: Float): Float {
        // Readings over maxValue, WATER_TEMP_ERROR included, are mapped as 0 and land at minY+10
        // when maxValue is positive.
        val newVal = if (value > maxValue) 0F else value

        // Scales from zero, not from minValue: minY 0, maxY 100, maxValue 100 and value 50 give
        // 80*50/100+10 = 50. A maxValue of 0 makes 0/0, which the next line turns into 10.
        val scaledValue: Float = ((maxY - minY - 20) * newVal / maxValue + (minY + 10))
        Log.i(TAG, "run : scaledValue= $scaledValue ")
        return if (scaledValue.isNaN() || scaledValue.isInfinite()) 10f else scaledValue
    }

    private fun getMaxAndMin(): Pair<Float, Float> {
        var minValueLocal: Float
        // Filtering against the initial 360 keeps readings over the cutoff out of the maximum,
        // while the minimum below is taken over the full list.
        val filteredList = mList.filter {
            it.waterTempValue <= maxValue
        }
        minValueLocal = filteredList.maxByOrNull { entry -> entry.waterTempValue }?.waterTempValue ?: 0F
        val maxValueLocal = mList.minByOrNull { entry -> entry.waterTempValue }?.waterTempValue ?: 0F
        // Returns (largest filtered, smallest overall), each 0 when its list is empty.
        return Pair(minValueLocal, maxValueLocal)
    }
}
