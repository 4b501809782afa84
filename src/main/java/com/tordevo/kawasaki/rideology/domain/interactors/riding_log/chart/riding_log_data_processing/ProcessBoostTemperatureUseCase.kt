/*
 * Builds one line chart series of boost temperature from a list of riding logs, with x in
 * milliseconds from the start date. Readings are scaled from zero up to the list's highest
 * temperature. Paused logs are drawn at a fixed level just below zero. After each pause, filler
 * points at that same level are added every 10 seconds until the next later log. The entries are
 * sorted by x, styled as a bezier line without circles or labels, and passed to the listener.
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

class ProcessBoostTemperatureUseCase(maxY : Float, minY: Float,
                                     startDate: Date,
                                     list : ArrayList<RidingLogInterface>,
                                     listener: ProcessBoostTemperatureUseCaseListener,
                                     executor : AbstractExecutor)
    : AbstractInteractor(executor)
{
    companion object
    {
        private val TAG = "ProcessBoostTemp_UC";
        private val SMOOTH_LEVEL = 11;
    }

    private val maxY = maxY;
    private val minY = minY;

    private val mListener = listener;
    private val mList = list;
    private val mStartDate = startDate;
    private var maxValue = 360f;
    private var minValue = 0f;

    override fun className(): String
    {
        return TAG;
    }

    override fun run()
    {
        // Inits Max & Min
        val minMax = getMaxAndMin();
        // Overwrites the 360f and 0f starting values; mapYValue reads only maxValue.
        maxValue = minMax.first;
        minValue = minMax.second;

        Log.i("ProcessBoostTemp_UC", "run : max= $maxValue, min= $minValue");

        // Create Array List
        val dataList : ArrayList<Entry> = ArrayList();

        var previousXValue = 0f;

        mList.forEach()
        { ridingLog ->

            // Compute the x value
            var xValue = (ridingLog.arrivingTimeValue - mStartDate.time).toFloat();
            var yValue = mapYValue(ridingLog.boostTempValue);

            // A paused log is plotted at CHART_MARGIN × −0.3 = −3, and its x marks the start of a
            // gap to fill.
            if (ridingLog.isPaused)
            {
                previousXValue = xValue;
                yValue = ChartUtilities.CHART_MARGIN*(-0.3f);
            }

            // Add the entry to the list
            dataList.add(Entry(xValue, yValue, ridingLog.boostTempValue));

            // Fill EMPTY VALUES
            if (previousXValue < xValue && previousXValue != 0f)
            {
                val x2 = xValue / 1000f;
                var x1 = previousXValue / 1000f;

                while (x1 < x2)
                {
                    dataList.add(Entry(x1 * 1000f, ChartUtilities.CHART_MARGIN*(-0.3f), ridingLog.boostTempValue));

                    x1 += 10f;
                }
                // The gap is filled, start over from no pause
                previousXValue = 0f;
                return@forEach;
            }
        }

        // Sort elements
        Collections.sort(dataList, EntryXComparator());

        // Entry provider
        val series = LineDataSet(dataList, TAG);

        // The sort before this point is required because filler entries are appended after the log
        // that ends the gap, even though their x values are smaller.
        series.setDrawCircles(false);
        series.setDrawValues(false);
        series.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        mListener.onBoostTemperatureProcessed(series);
    }


    /**
     * Map the input value to be within the scope of chart
     */
    private fun mapYValue(actual_value : Float) : Float
    {
        // Scales from zero, not from the minimum. Example: maxY = 100, minY = 0, max temperature
        // 80: a reading of 40 gives 80 × 40/80 + 10 = 50, and 0 gives 10. If maxValue is 0, a
        // reading of 0 gives NaN, which falls back to CHART_MARGIN.
        var mapped_value = ((maxY-minY-(ChartUtilities.CHART_MARGIN*2))*actual_value/maxValue) + (minY+ChartUtilities.CHART_MARGIN);

        if(mapped_value.isNaN() || mapped_value.isInfinite())
            mapped_value = ChartUtilities.CHART_MARGIN;
        return mapped_value;
    }

    /**
     * Get max & minimum value of temperature
     */
    private fun getMaxAndMin() : Pair<Float, Float>
    {
        // Get max value
        val maxValue = mList.maxBy { it.boostTempValue }?.boostTempValue ?: 0f;
        // Get min value
        val minValue = mList.minBy { it.boostTempValue }?.boostTempValue ?: 0f;

        // An empty list gives 0f for both values.
        return Pair(maxValue, minValue);
    }
}
