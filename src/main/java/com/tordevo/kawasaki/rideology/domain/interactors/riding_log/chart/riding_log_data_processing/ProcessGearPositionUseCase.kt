/*
 * Turns riding-log records into a stepped chart line of gear position over time. run first finds
 * the lowest and highest gear. Each record then becomes an Entry whose x is milliseconds since
 * mStartDate and whose y is the gear scaled into the minY..maxY band. Paused records, and the gap
 * after them, are drawn at -3. The entries are sorted by x and passed to the listener as a
 * LineDataSet.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHrInterface
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import java.util.Collections
import java.util.Date

class ProcessGearPositionUseCase(
    private val maxY: Float,
    private val minY: Float,
    private val mStartDate: Date,
    private val mList: ArrayList<RidingLogHrInterface>,
    private val mListener: ProcessGearPositionUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    private var maxValue = 7f
    private var minValue = 0f

    companion object {
        private const val TAG = "ProcessGearPosition_UC"
        private const val SMOOTH_LEVEL = 1
    }

    override fun className(): String = TAG

    override fun run() {

        // The bounds must be set before the loop, because mapYValue reads maxValue and minValue.
        val maxMinValue = getMaxAndMin()
        maxValue = maxMinValue.first
        minValue = maxMinValue.second

        var previousX = 0f
        val entries = ArrayList<Entry>()

        for (i in mList.indices) {
            val gearPositionInterface = mList[i]

            val mapX = (gearPositionInterface.arrivingTimeValue - mStartDate.time).toFloat()

            var mapY = mapYValue(gearPositionInterface.gearPositionValue.toFloat())
            if (gearPositionInterface.getIsPaused()) {
                // This x is where the fill below starts once a later record arrives at a larger x.
                // A pause at exactly mStartDate gives x 0, so it is never filled.
                previousX = mapX
                mapY = -3f
            }
            val entry = Entry(mapX, mapY, gearPositionInterface.gearPositionValue)
            entries.add(entry)

            // fill the paused interval with markers every 10 s
            if (previousX < mapX && previousX != 0f) {
                // Working in seconds makes the step 10. A pause at 30000 ms followed by a record
                // at 55000 ms adds markers at 30000, 40000 and 50000.
                val millis = 1000f
                val endSeconds = mapX / millis
                var seconds = previousX / millis
                while (seconds < endSeconds) {
                    entries.add(Entry(seconds * millis, -3f, gearPositionInterface.gearPositionValue))
                    seconds += 10f
                }
                previousX = 0f
            }
        }

        // Fill markers are added after the record that ends the pause, so sorting is needed to
        // restore ascending x for the chart.
        Collections.sort(entries, EntryXComparator())
        val dataSet = LineDataSet(entries, TAG)
        dataSet.setDrawValues(false)
        dataSet.mode = LineDataSet.Mode.STEPPED
        mListener.onGearPositionProcessed(dataSet)

    }

    /**
     * This is a linear map with a 10-unit margin at each edge. With min 0, max 6, minY 0 and maxY
     * 100, gear 3 gives 3*80/6+10 = 50. An empty list or equal gears give 0/0, and the NaN falls
     * back to 10.
     */
    private fun mapYValue(value: Float): Float {
        var mappedValue = ((value - minValue) * (maxY - minY - 20f)) / (maxValue - minValue) + (minY + 10f)
        return if (!mappedValue.isNaN() && !mappedValue.isInfinite()) {
            mappedValue
        } else
            10f
    }

    private fun getMaxAndMin(): Pair<Float, Float> {

        var maxValue = 0f

        mList.maxByOrNull { it.gearPositionValue }?.let {
            maxValue = it.gearPositionValue.toFloat()
        }

        var minValue = 0f

        mList.minByOrNull { it.gearPositionValue }?.let {
            minValue = it.gearPositionValue.toFloat()
        }

        Log.d(TAG, "Mapping: Max: $maxValue, Min: $minValue")
        return Pair(maxValue, minValue)

    }

}
