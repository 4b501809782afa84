/*
 * Turns high-rate riding log samples into a throttle-position line for the chart, with paused
 * stretches drawn at y -3. run takes the throttle extremes first so that mapYValue can scale the
 * live samples. It then walks the list in order and remembers the x of the latest paused sample in
 * prePauseTime. Once a later sample lies past that point, updatePauseTime appends filler points
 * across the gap. The list is sorted by x before the listener gets the data set.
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
import java.util.Date

class ProcessThrottlePositionUseCase(
    private val maxY: Float,
    private val minY: Float,
    startDate: Date,
    list: ArrayList<RidingLogHrInterface>,
    listener: ProcessThrottlePositionUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    private val mListener = listener
    private val mList = list
    private val mStartDate = startDate
    private var maxValue = 100.0f
    private var minValue = 0.0f

    override fun run() {
        getMaxAndMin().apply {
            maxValue = first
            minValue = second
        }
        Log.i(TAG, "run : max= $maxValue, min= $minValue")
        var value: Float
        val entryList: MutableList<Entry> = mutableListOf()
        // 0 means no pause is pending, so a paused sample lying exactly at the start date is never
        // followed by fillers.
        var prePauseTime = 0F
        mList.forEach {
            value = (it.arrivingTimeValue - mStartDate.time).toFloat()
            val mappingValue: Float = if(it.isPaused){
                prePauseTime = value
                -3f
            }  else mapYValue(it.throttlePositionValue)
            entryList.add(Entry(value, mappingValue, it.throttlePositionValue))
            // On the paused sample itself prePauseTime equals value, so filling waits for the next
            // sample. Another paused sample first moves prePauseTime forward. Example: a pause at
            // 5000 followed by a sample at 30000 adds fillers at 5000, 15000 and 25000.
            if(prePauseTime!=0f && prePauseTime<value){
                updatePauseTime(prePauseTime, value,entryList, it.throttlePositionValue)
                prePauseTime = 0F
            }
        }
        // Fillers are appended after the later sample they precede, so the list is out of x order
        // until this sort.
        val dataSet = LineDataSet(entryList.sortedWith(EntryXComparator()),TAG)

        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)
        dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        mListener.onThrottlePositionProcessed(dataSet)
    }

    // Fills the paused interval with placeholder points every 10 seconds
    private fun updatePauseTime(
        pPauseTime: Float,
        pValue: Float,
        pList: MutableList<Entry>,
        throttlePos: Float
    ) {
        val msPerSec = 1000f
        // Works in seconds. A gap shorter than 10 s still gets one point at the pause time,
        // because the loop tests before it adds.
        var startTime = pPauseTime / msPerSec
        val endTime = pValue / msPerSec
        val tenSec = 10f
        var newEntry: Entry
        while (startTime < endTime){
            newEntry = Entry(startTime * msPerSec, -3f, throttlePos)
            pList.add(newEntry)
            startTime+=tenSec
        }

    }

    // Scales a value into the chart's Y range, keeping a margin of 10 on each side
    private fun mapYValue(value: Float): Float {
        return (((value - minValue) * ((maxY - minY) - 20)) / (maxValue - minValue) + (minY + 10))
            .let {
                if (it.isInfinite() || it.isNaN()) {
                    10.0f
                } else {
                    it
                }
            }
    }

    /**
     * Paused samples' throttle values are counted too, since the whole list is scanned. An empty
     * list yields (0, 0).
     */
    private fun getMaxAndMin(): Pair<Float, Float> {
        val max: Float
        val min: Float

        max = mList.maxByOrNull {
            it.throttlePositionValue
        }?.throttlePositionValue?:0f

        min = mList.minByOrNull {
            it.throttlePositionValue
        }?.throttlePositionValue?:0f

        return Pair(max, min)
    }

    companion object {
        private const val TAG = "ProcessThrottlePos_UC"
        private const val SMOOTH_LEVEL = 1
    }

    override fun className() = TAG

}
