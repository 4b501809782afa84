/*
 * A scrollable line chart that plots recorded trip telemetry over time and reads back the value
 * stored at a given time for each series. Each series has its own dataset field, filled by a
 * set…DataSet call, which only stores the reference. The matching set…Enable call adds that
 * dataset to the shared mLineData or removes it, then pushes the change to the chart through
 * setEnable and notifyDataChanged. Each get…ValueFor call finds the entry nearest a time and
 * returns its data payload, so a series must be stored before it can be shown or queried.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.riding_log

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import com.tordevo.kawasaki.rideology.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import java.util.concurrent.TimeUnit

/**
 * The (Context, AttributeSet) constructor is the one used when the view is inflated from XML;
 * every chart setting is applied once in init.
 */
class TripChartView(context: Context, attrSet: AttributeSet) : LineChart(context, attrSet) {
    /**
     * A vertical marker at x = 0 with an empty label, styled white in init and attached to the x
     * axis there.
     */
    var limitLine = LimitLine(0f, "")

    init {
        Log.i(TAG, "init")
        // Only horizontal dragging is allowed, so the user scrolls through time while the vertical
        // scale stays fixed.
        isDragXEnabled = true
        isDragYEnabled = false
        xAxis.setDrawLabels(false)
        xAxis.textColor = Color.WHITE
        // Turns an x value in milliseconds into m:ss, with seconds zero-padded. Example: 125000 ms
        // gives min = 2 and sec = 125 − 120 = 5, so the label is "2:05". Minutes are not wrapped
        // into hours, so 3 700 000 ms gives "61:40".
        xAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                val min = TimeUnit.MILLISECONDS.toMinutes(value.toLong())
                val sec = TimeUnit.MILLISECONDS.toSeconds(value.toLong()) - TimeUnit.MINUTES.toSeconds(min)
                val secStr : String = if (sec < 10) "0$sec"
                else "$sec"
                return "$min:$secStr"
            }
        }
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)

        axisLeft.setDrawLabels(false)
        axisLeft.setDrawAxisLine(false)
        axisLeft.setDrawGridLines(false)
        // The left axis is pinned to 0–100 and y scaling is disabled below, so every enabled
        // series shares this fixed vertical range however its y values are scaled.
        axisLeft.axisMaximum = 100f
        axisLeft.axisMinimum = 0f

        axisRight.setDrawLabels(false)
        axisRight.setDrawAxisLine(false)
        axisRight.setDrawGridLines(false)

        // Highlighting is off for both drag and tap, so touches only scroll or zoom.
        isHighlightPerDragEnabled = false
        isHighlightPerTapEnabled = false
        isScaleYEnabled = false
        isScaleXEnabled = true
        // An empty no-data text keeps the chart blank before any series is enabled.
        noDataText = ""
        noDataTextColor = Color.WHITE

        legend.isEnabled = false
        description.isEnabled = false

        limitLine.lineColor = Color.WHITE
        limitLine.lineWidth = 1f
        // Attaches limitLine to the x axis of the view found under the lineChart id.
        val lineChart = findViewById<TripChartView>(R.id.lineChart)
        lineChart.xAxis.addLimitLine(limitLine)
    }

    /**
     * Gear lookups have no other source; when no gear dataset is stored, the result is 0f.
     */
    fun getGearPositionValueFor(millisecond: Float): Float{
        if(mGearPositionDataSet != null){
            mGearPositionDataSet?.let {
                // Finds the entry whose x is closest to the given time. The 50f only breaks ties
                // between entries that share that x, by choosing the y nearest 50.
                val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
                // A plotted y of -3 is passed back as -3f, before the payload is read, so callers
                // can detect such points.
                if(entry.y == -3f) return -3f
                Log.i(TAG,"getGearPositionValueFor: data= ${(entry.data as Int).toFloat()} for millisecond= $millisecond")
                // Gear entries carry an Int payload, unlike the other series, which carry Float;
                // it is converted here so every getter returns Float.
                return (entry.data as Int).toFloat()
            }
        }
        return 0f
    }

    /**
     * With let, a null main dataset skips setEnable entirely, so nothing is logged and nothing
     * changes.
     */
    fun setMainPositionEnable(enable: Boolean){
        mMainLineDataSet?.let {
            Log.i(TAG, "setMainPositionEnable: enable=$enable result=${setEnable(it,enable)}")
        }

    }


    fun setGearPositionEnable(enable: Boolean) {
        mGearPositionDataSet?.let {
            Log.i(TAG, "setGearPositionEnable: enable=$enable result=${setEnable(it,enable)}")
            }
    }

    /**
     * Only stores the reference. The chart is unaffected until setGearPositionEnable(true) adds it
     * to mLineData.
     */
    fun setGearPositionDataSet(dataSet: LineDataSet) {
        Log.i(TAG, "setGearPositionDataSet: dataSetMax= ${dataSet.xMax},dataSetMin= ${dataSet.xMin}")
        mGearPositionDataSet = dataSet
    }
    fun setMainLineDataSet(dataSet: LineDataSet) {
        Log.i(TAG, "setGearPositionDataSet: dataSetMax= ${dataSet.xMax},dataSetMin= ${dataSet.xMin}")
        mMainLineDataSet = dataSet
    }

    /**
     * Same lookup as the gear getter, but the payload is read as a Float. A dataset whose entries
     * carry another payload type would fail this cast.
     */
    fun getInstantFuelValueFor(millisecond: Float): Float{
        mInstantFuelDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            if(entry.y == -3f) return -3f
            Log.i(TAG,"getInstantFuelValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }

    /**
     * Unlike the gear and main variants, a null dataset is still passed to setEnable, which logs
     * "null" and returns false without touching the chart.
     */
    fun setInstantFuelEnable(enable: Boolean) {
        Log.i(TAG, "setInstantFuelEnable: enable=$enable result=${
            setEnable(
                mInstantFuelDataSet,
                enable
            )
        }")
    }

    fun setInstantFuelDataSet(dataSet: LineDataSet) {
        mInstantFuelDataSet = dataSet
    }

    /**
     * Same nearest-entry lookup, with -3 as the passthrough value and 0f when no dataset is
     * stored.
     */
    fun getOdometerValueFor(millisecond: Float): Float{
        mOdometerDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            if(entry.y == -3f) return -3f
            Log.i(TAG,"getOdometerValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setOdometerEnable(enable: Boolean) {
        Log.i(TAG, "setOdometerEnable: enable=$enable result=${
            setEnable(
                mOdometerDataSet,
                enable
            )
        }")
    }

    fun setOdometerDataSet(dataSet: LineDataSet) {
        mOdometerDataSet = dataSet
    }

    /**
     * Same nearest-entry lookup, with -3 as the passthrough value and 0f when no dataset is
     * stored.
     */
    fun getWaterTempValueFor(millisecond: Float): Float{
        mWaterTempDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            if(entry.y == -3f) return -3f
            Log.i(TAG,"getWaterTempValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setWaterTempEnable(enable: Boolean) {
        Log.i(TAG, "setWaterTempEnable: enable=$enable result=${
            setEnable(
                mWaterTempDataSet,
                enable
            )
        }")
    }

    fun setWaterTempDataSet(dataSet: LineDataSet) {
        mWaterTempDataSet = dataSet
    }

    /**
     * Same nearest-entry lookup, with -3 as the passthrough value and 0f when no dataset is
     * stored.
     */
    fun getBoostTempValueFor(millisecond: Float): Float{
        mBoostTempDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            if(entry.y == -3f) return -3f
            Log.i(TAG,"getBoostTempValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setBoostTempEnable(enable: Boolean) {
        Log.i(TAG, "setBoostTempEnable: enable=$enable result=${
            setEnable(
                mBoostTempDataSet,
                enable
            )
        }")
    }

    fun setBoostTempDataSet(dataSet: LineDataSet) {
        mBoostTempDataSet = dataSet
    }

    /**
     * Same nearest-entry lookup, with -3 as the passthrough value and 0f when no dataset is
     * stored.
     */
    fun getBatteryVoltageValueFor(millisecond: Float): Float{
        mBatteryVoltageDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            if(entry.y == -3f) return -3f
            Log.i(TAG,"getBatteryVoltageValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setBatteryVoltageEnable(enable: Boolean) {
        Log.i(TAG, "setBatteryVoltageEnable: enable=$enable result=${
            setEnable(
                mBatteryVoltageDataSet,
                enable
            )
        }")
    }

    fun setBatteryVoltageDataSet(dataSet: LineDataSet) {
        mBatteryVoltageDataSet = dataSet
    }

    /**
     * This getter has no -3 check, so every entry's payload is returned as stored, including
     * entries whose y is -3.
     */
    fun getTirePressureFrValueFor(millisecond: Float): Float{
        mTirePressureFrDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            Log.i(TAG,"getTirePressureFrValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setTirePressureFrEnable(enable: Boolean) {
        Log.i(TAG, "setTirePressureFrEnable: enable=$enable result=${
            setEnable(
                mTirePressureFrDataSet,
                enable
            )
        }")
    }

    fun setTirePressureFrDataSet(dataSet: LineDataSet) {
        mTirePressureFrDataSet = dataSet
    }

    /**
     * Like the front tire getter, it returns the payload without any y check.
     */
    fun getTirePressureRrValueFor(millisecond: Float): Float{
        mTirePressureRrDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            Log.i(TAG,"getTirePressureRrValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setTirePressureRrEnable(enable: Boolean) {
        Log.i(TAG, "setTirePressureRrEnable: enable=$enable result=${
            setEnable(
                mTirePressureRrDataSet,
                enable
            )
        }")
    }

    fun setTirePressureRrDataSet(dataSet: LineDataSet) {
        mTirePressureRrDataSet = dataSet
    }

    /**
     * Same nearest-entry lookup, with -3 as the passthrough value and 0f when no dataset is
     * stored.
     */
    fun getEngineRpmValueFor(millisecond: Float): Float{
        mEngineRpmDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            if(entry.y == -3f) return -3f
            Log.i(TAG,"getEngineRpmValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setEngineRpmEnable(enable: Boolean) {
        Log.i(TAG, "setEngineRpmEnable: enable=$enable result=${
            setEnable(
                mEngineRpmDataSet,
                enable
            )
        }")
    }

    fun setEngineRpmDataSet(dataSet: LineDataSet) {
        mEngineRpmDataSet = dataSet
    }

    /**
     * Same nearest-entry lookup, with -3 as the passthrough value and 0f when no dataset is
     * stored.
     */
    fun getWheelSpeedValueFor(millisecond: Float): Float{
        mWheelSpeedDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            if(entry.y == -3f) return -3f
            Log.i(TAG,"getWheelSpeedValueFor: data=${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setWheelSpeedEnable(enable: Boolean) {
        Log.i(TAG, "setWheelSpeedEnable: enable=$enable result=${
            setEnable(
                mWheelSpeedDataSet,
                enable
            )
        }")
    }

    fun setWheelSpeedDataSet(dataSet: LineDataSet) {
        mWheelSpeedDataSet = dataSet
    }

    /**
     * This series uses -5 rather than -3 as the plotted y that is returned directly in place of
     * the payload.
     */
    fun getAccelerationValueFor(millisecond: Float): Float{
        mAccelerationDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            if(entry.y == -5f) return -5f
            Log.i(TAG,"getAccelerationValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setAccelerationEnable(enable: Boolean) {
        Log.i(TAG, "setAccelerationEnable: enable=$enable result=${
            setEnable(
                mAccelerationDataSet,
                enable
            )
        }")
    }

    fun setAccelerationDataSet(dataSet: LineDataSet) {
        mAccelerationDataSet = dataSet
    }

    /**
     * Returns the payload with no y check, like the other angle, rate and stroke getters that
     * follow.
     */
    fun getLeanAngleValueFor(millisecond: Float): Float{
        mLeanAngleDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            Log.i(TAG,"getLeanAngleValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setLeanAngleEnable(enable: Boolean) {
        Log.i(TAG, "setLeanAngleEnable: enable=$enable result=${
            setEnable(
                mLeanAngleDataSet,
                enable
            )
        }")
    }

    fun setLeanAngleDataSet(dataSet: LineDataSet) {
        mLeanAngleDataSet = dataSet
    }

    /**
     * Returns the payload with no y check; 0f when no dataset is stored.
     */
    fun getWheelieAngleDataSetValueFor(millisecond: Float): Float{
        mWheelieAngleDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            Log.i(TAG,"getWheelieAngleDataSetValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setWheelieAngleEnable(enable: Boolean) {
        Log.i(TAG, "setWheelieAngleEnable: enable=$enable result=${
            setEnable(
                mWheelieAngleDataSet,
                enable
            )
        }")
    }

    fun setWheelieAngleDataSet(dataSet: LineDataSet) {
        mWheelieAngleDataSet = dataSet
    }

    /**
     * Returns the payload with no y check; 0f when no dataset is stored.
     */
    fun getRollRateValueFor(millisecond: Float): Float{
        mRollRateDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            Log.i(TAG,"getRollRateValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setRollRateEnable(enable: Boolean) {
        Log.i(TAG, "setRollRateEnable: enable=$enable result=${
            setEnable(
                mRollRateDataSet,
                enable
            )
        }")
    }

    fun setRollRateDataSet(dataSet: LineDataSet) {
        mRollRateDataSet = dataSet
    }

    /**
     * Same nearest-entry lookup, with -3 as the passthrough value and 0f when no dataset is
     * stored.
     */
    fun getThrottlePositionValueFor(millisecond: Float): Float{
        mThrottlePositionDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            if(entry.y == -3f) return -3f
            Log.i(TAG,"getThrottlePositionValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setThrottlePositioEnable(enable: Boolean) {
        Log.i(TAG, "setThrottlePositioEnable: enable=$enable result=${
            setEnable(
                mThrottlePositionDataSet,
                enable
            )
        }")
    }

    fun setThrottlePositionDataSet(dataSet: LineDataSet) {
        mThrottlePositionDataSet = dataSet
    }

    /**
     * Same nearest-entry lookup, with -3 as the passthrough value and 0f when no dataset is
     * stored.
     */
    fun getBoostPressureValueFor(millisecond: Float): Float{
        mBoostPressureDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            if(entry.y == -3f) return -3f
            Log.i(TAG,"getGearPositionValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setBoostPressureEnable(enable: Boolean) {
        Log.i(TAG, "setBoostPressureEnable: enable=$enable result=${
            setEnable(
                mBoostPressureDataSet,
                enable
            )
        }")
    }

    fun setBoostPressureDataSet(dataSet: LineDataSet) {
        mBoostPressureDataSet = dataSet
    }

    /**
     * Same nearest-entry lookup, with -3 as the passthrough value and 0f when no dataset is
     * stored.
     */
    fun getBreakPressureValueFor(millisecond: Float): Float{
        mBreakPressureDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            if(entry.y == -3f) return -3f
            Log.i(TAG,"getBreakPressureValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setBreakPressureEnable(enable: Boolean) {
        Log.i(TAG, "setBreakPressureEnable: enable=$enable result=${
            setEnable(
                mBreakPressureDataSet,
                enable
            )
        }")
    }

    fun setBreakPressureDataSet(dataSet: LineDataSet) {
        mBreakPressureDataSet = dataSet
    }

    /**
     * Returns the payload with no y check; 0f when no dataset is stored.
     */
    fun getSuspStrokeRrValueFor(millisecond: Float): Float{
        mSuspStrokeRrDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            Log.i(TAG,"getSuspStrokeRrValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setSuspStrokeRrEnable(enable: Boolean) {
        Log.i(TAG, "setSuspStrokeRrEnable: enable=$enable result=${
            setEnable(
                mSuspStrokeRrDataSet,
                enable
            )
        }")
    }

    fun setSuspStrokeRrDataSet(dataSet: LineDataSet) {
        mSuspStrokeRrDataSet = dataSet
    }

    /**
     * Returns the payload with no y check; 0f when no dataset is stored.
     */
    fun getSuspStrokeFrValueFor(millisecond: Float): Float{
        mSuspStrokeFrDataSet?.let {
            val entry = it.getEntryForXValue(millisecond,50f,DataSet.Rounding.CLOSEST)
            Log.i(TAG,"getSuspStrokeFrValueFor: data= ${entry.data as Float} for millisecond= $millisecond")
            return (entry.data as Float)
        }
        return 0f
    }
    fun setSuspStrokeFrEnable(enable: Boolean) {
        Log.i(TAG, "setSuspStrokeFrEnable: enable=$enable result=${
            setEnable(
                mSuspStrokeFrDataSet,
                enable
            )
        }")
    }

    fun setSuspStrokeFrDataSet(dataSet: LineDataSet) {
        mSuspStrokeFrDataSet = dataSet
    }

    /**
     * Each field holds the latest dataset passed to its setter, whether or not it is currently
     * drawn. Whether a series is shown depends only on its membership in mLineData.
     */
    private var mGearPositionDataSet: LineDataSet? = null
    private var mMainLineDataSet: LineDataSet? = null
    private var mInstantFuelDataSet: LineDataSet? = null
    private var mOdometerDataSet: LineDataSet? = null
    private var mWaterTempDataSet: LineDataSet? = null
    private var mBoostTempDataSet: LineDataSet? = null
    private var mBatteryVoltageDataSet: LineDataSet? = null
    private var mTirePressureFrDataSet: LineDataSet? = null
    private var mTirePressureRrDataSet: LineDataSet? = null
    private var mEngineRpmDataSet: LineDataSet? = null
    private var mWheelSpeedDataSet: LineDataSet? = null
    private var mAccelerationDataSet: LineDataSet? = null
    private var mLeanAngleDataSet: LineDataSet? = null
    private var mWheelieAngleDataSet: LineDataSet? = null
    private var mRollRateDataSet: LineDataSet? = null
    private var mThrottlePositionDataSet: LineDataSet? = null
    private var mBoostPressureDataSet: LineDataSet? = null
    private var mBreakPressureDataSet: LineDataSet? = null
    private var mSuspStrokeRrDataSet: LineDataSet? = null
    private var mSuspStrokeFrDataSet: LineDataSet? = null

    /**
     * The single LineData holding the currently enabled datasets. It is reassigned to the chart on
     * each change, so the chart and this object stay the same instance.
     */
    private var mLineData = LineData()


    /**
     * Returns true only when the chart actually changed. Enabling a series that is already shown,
     * disabling one that is not shown, or passing null all return false and leave mLineData
     * untouched.
     */
    private fun setEnable(dataSet: LineDataSet?, enable: Boolean): Boolean{
        if(isValidDataSet(dataSet)){
            Log.i(TAG, "setEnable: enable= $enable, dataSet= ${dataSet?.label}")
        } else {
            Log.i(TAG, "setEnable: enable= $enable, dataSet= null")
        }

        return if(enable) {
            if(canBeAdded(dataSet)) {
                mLineData.addDataSet(dataSet)
                if(dataSet?.values != null) {
                    // The x-axis range is set to the entry count because setVisibleXRangeMaximum
                    // divides this range by the maximum to get the minimum horizontal zoom. With
                    // 400 entries and a maximum of 20, the chart cannot zoom out below 20×, and
                    // notifyDataChanged then recomputes the real axis bounds.
                    mXAxis.mAxisRange = dataSet.values.size.toFloat()
                    val lineChart = findViewById<TripChartView>(R.id.lineChart)
                    // Caps the visible window at 20 x units; the rest is reached by the horizontal
                    // drag enabled in init.
                    lineChart.setVisibleXRangeMaximum(20f)
                }
                notifyDataChanged()
                true
            } else false
        }
        else{
            // Removal uses the stored field, so only the same dataset object that was added can be
            // removed.
            if(canBeRemoved(dataSet)){
                mLineData.removeDataSet(dataSet)
                notifyDataChanged()
                true
            } else false
        }
    }

    /**
     * Reassigning data and calling notifyDataSetChanged makes the chart recompute its bounds from
     * the current contents of mLineData.
     */
    private fun notifyDataChanged() {
        Log.i(TAG, "notifyDataChanged")
        data = mLineData
        notifyDataSetChanged()
    }



    /**
     * A dataset already in mLineData is rejected, so the same series is never drawn twice.
     */
    private fun canBeAdded(ds: LineDataSet?) = isValidDataSet(ds) && !mLineData.contains(ds)

    /**
     * Removal needs a non-null dataset that mLineData currently holds.
     */
    private fun canBeRemoved(ds: LineDataSet?) = isValidDataSet(ds) && mLineData.contains(ds) && mLineData.contains(ds)

    /**
     * Validity means only non-null; empty datasets pass.
     */
    private fun isValidDataSet(ds: LineDataSet?) = ds != null

    /**
     * TAG tags every log line written by this view.
     */
    companion object {
        private const val TAG = "TripChartView"
    }
}
