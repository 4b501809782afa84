/*
 * Callback contract for the trip chart list. One method receives a pair of option positions after
 * a reorder, and each other method receives whether one chart channel was switched on or off.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log

interface TripChartAdapterListener {
    fun onUpdateOptionPosition(optionFrom: Int, optionTo: Int)
    fun onEngineRpmChangeState(isEnable: Boolean)
    fun onThrottlePosChangeState(isEnable: Boolean)
    fun onAcceletaruibChangeState(isEnable: Boolean)
    fun onGearPositionChangeState(isEnable: Boolean)
    fun onWaterTempChangeState(isEnable: Boolean)
    fun onBatteryVoltageChangeState(isEnable: Boolean)
    fun onWheelSpeedChangeState(isEnable: Boolean)
    fun onBreakPressureChangeState(isEnable: Boolean)
    fun onBoostPressureChangeState(isEnable: Boolean)
    fun onOdometerChangeState(isEnable: Boolean)
    fun onInstantFuelConspChangeState(isEnable: Boolean)
    fun onBoostTempChangeState(isEnable: Boolean)
}
