/*
 * Turns a list of riding logs into one line chart series of battery voltage. run first finds the
 * highest and lowest voltage in the list and stores them in maxValue and minValue. mapYValue then
 * uses them to stretch each reading linearly between minY plus the margin and maxY minus the
 * margin. Each entry's x is milliseconds from the start date. The entries are sorted into a
 * LineDataSet drawn as a horizontal bezier with no circles or value labels, and the set is handed
 * to the listener.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.riding_log_data_processing

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.chart.ChartUtilities
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import java.util.ArrayList
import java.util.Collections
import java.util.Date

class ProcessBatteryVoltageUseCase(maxY : Float, minY: Float,
                                       startDate: Date,
                                       list : ArrayList<RidingLogInterface>,
                                       listener: ProcessBatteryVoltageUseCaseListener,
                                       executor : AbstractExecutor)
    : AbstractInteractor(executor)
{
    companion object
    {
        private val TAG = "ProcessBatteryVol_UC";
        private val SMOOTH_LEVEL = 1;
    }

    private val maxY = maxY;
    private val minY = minY;

    private val mListener = listener;
    private val mList = list;
    private val mStartDate = startDate;
    private var maxValue = Float.MIN_VALUE;
    private var minValue = Float.MAX_VALUE;

    override fun className(): String
    {
        return TAG;
    }

    override fun run()
    {
        // Inits Max & Min
        val minMax = getMaxAndMin();
        // This must happen before any mapYValue call, which reads these fields; the initial
        // Float.MIN_VALUE and Float.MAX_VALUE are always overwritten here.
        maxValue = minMax.first;
        minValue = minMax.second;

        Log.i(TAG, "run : max= $maxValue, min= $minValue");

        // Create Array List
        val dataList : ArrayList<Entry> = ArrayList();

        mList.forEach()
            { ridingLog ->

            // Compute the x value
            val xValue = (ridingLog.arrivingTimeValue - mStartDate.time).toFloat();
            // The y is the mapped chart position, while the raw voltage is stored as the entry's
            // data so it stays readable.
            val yValue = mapYValue(ridingLog.batteryVoltageValue);

            // Add the entry to the list
            dataList.add(Entry(xValue, yValue, ridingLog.batteryVoltageValue));
        }

        // Sort elements
        Collections.sort(dataList, EntryXComparator());

        // Entry provider
        val series = LineDataSet(dataList, TAG);

        series.setDrawCircles(false);
        series.setDrawValues(false);
        series.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        mListener.onBatteryVoltageProcessed(series);
    }


    /**
     * Map the input value to be within the scope of chart
     */
    private fun mapYValue(actual_value : Float) : Float
    {
        // Example: maxY = 100, minY = 0, margin 10 gives a span of 80; with voltages from 12 to
        // 14, a reading of 13 maps to 80 × 1/2 + 10 = 50, the lowest to 10 and the highest to 90.
        var mapped_value = ((maxY-minY-(ChartUtilities.CHART_MARGIN*2))*(actual_value - minValue)/(maxValue - minValue)) + (minY+ChartUtilities.CHART_MARGIN);

        // If every reading is equal, maxValue − minValue is 0 and each reading gives 0/0 = NaN, so
        // all points fall back to CHART_MARGIN instead of minY plus the margin.
        if(mapped_value.isNaN() || mapped_value.isInfinite())
            mapped_value = ChartUtilities.CHART_MARGIN;

        return mapped_value;
    }

    /**
     * Get max & minimum value of battery voltage
     */
    private fun getMaxAndMin() : Pair<Float, Float>
    {
        // Get max value
        val maxValue = mList.maxBy { it.batteryVoltageValue }?.batteryVoltageValue ?: 0f;
        // Get min value
        val minValue = mList.minBy { it.batteryVoltageValue }?.batteryVoltageValue ?: 0f;

        // First is the maximum and second the minimum; an empty list gives 0f for both.
        return Pair(maxValue, minValue);
    }
}
