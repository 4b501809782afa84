/*
 * Declares callbacks that push MPAndroidChart LineDataSet objects and display flags to an
 * implementer. These cover the data set for a main line chart and the chart's maximum X value.
 * They also cover one Boolean active flag for each of several metrics and one data set for each of
 * several metrics.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.riding_log

import com.github.mikephil.charting.data.LineDataSet

interface TripChartPresenterListener {

    fun onUpdateMainLineChart(lineDataSet: LineDataSet)

    /**
     * This is a Float, matching the Float x-values used by MPAndroidChart entries.
     */
    fun onUpdateChartMaxXValue(maxValue: Float)

    /**
     * Each ActiveOnChart callback carries only a flag and no data. Data sets arrive through the
     * separate per-metric Chart callbacks.
     */
    fun onUpdateSpeedActiveOnChart(isActive: Boolean)

    fun onUpdateEngineRpmActiveOnChart(isActive: Boolean)

    fun onUpdateGearActiveOnChart(isActive: Boolean)

    fun onUpdateThrottlePositionActiveOnChart(isActive: Boolean)

    fun onUpdateAccelerationActiveOnChart(isActive: Boolean)

    fun onUpdateOdometerActiveOnChart(isActive: Boolean)

    fun onUpdateMileageActiveOnChart(isActive: Boolean)

    fun onUpdateWaterTempActiveOnChart(isActive: Boolean)

    fun onUpdateBoostTempActiveOnChart(isActive: Boolean)

    fun onUpdateBoostPressureActiveOnChart(isActive: Boolean)

    fun onUpdateBreakPressureActiveOnChart(isActive: Boolean)

    fun onUpdateBatteryVoltageActiveOnChart(isActive: Boolean)

    /**
     * The per-metric callbacks pass each series on its own, apart from the data set in
     * onUpdateMainLineChart.
     */
    fun onUpdateEngineRpmChart(lineDataSet: LineDataSet)

    fun onUpdateGearPositionChart(lineDataSet: LineDataSet)

    fun onUpdateOdometerChart(lineDataSet: LineDataSet)

    fun onUpdateWheelSpeedChart(lineDataSet: LineDataSet)

    fun onUpdateWaterTempChart(lineDataSet: LineDataSet)

    fun onUpdateBoostTempChart(lineDataSet: LineDataSet)

    fun onUpdateThrottlePositionChart(lineDataSet: LineDataSet)

    fun onUpdateBoostPressureChart(lineDataSet: LineDataSet)

    fun onUpdateBreakPressureChart(lineDataSet: LineDataSet)

    fun onUpdateBatteryVoltageChart(lineDataSet: LineDataSet)

    fun onUpdateAccelerationChart(lineDataSet: LineDataSet)

    fun onUpdateInstantFuelChart(lineDataSet: LineDataSet)
}
