/*
 * Receives logging-item switch toggles with the new checked state, one method per item;
 * LoggingItemsEditViewHolder calls ten of these, one for each switch it binds.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

interface LoggingItemsEditViewHolderListener {
    fun onSwitchGearChanged(enable : Boolean)
    fun onSwitchMileageChanged(enable : Boolean)
    fun onSwitchOdometerChanged(enable : Boolean)
    fun onSwitchWaterTempChanged(enable : Boolean)
    fun onSwitchBoostTempChanged(enable : Boolean)
    fun onSwitchBatteryVoltageChanged(enable : Boolean)
    fun onSwitchEngineRpmChanged(enable : Boolean)
    fun onSwitchSpeedChanged(enable : Boolean)
    fun onSwitchThrottlePositionChanged(enable : Boolean)
    fun onSwitchBoostPressureChanged(enable : Boolean)
    fun onSwitchBreakPressureChanged(enable : Boolean)
    fun onSwitchAccelerationChanged(enable : Boolean)
}
