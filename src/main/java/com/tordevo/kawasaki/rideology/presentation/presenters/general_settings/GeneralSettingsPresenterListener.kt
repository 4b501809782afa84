/*
 * Defines the callbacks that a general-settings view implements. They cover receiving a whole
 * settings object, turning each chart series on or off, and showing notification prompts and
 * status messages.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.general_settings

import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface

interface GeneralSettingsPresenterListener {
    /**
     * Delivers all settings in one call. The caller sets fromUpdate to mark what the call came
     * from.
     */
    fun onUpdateGeneralSettings(settings : GeneralSettingsInterface, fromUpdate : Boolean)

    /**
     * One toggle per chart series: enable says whether that series is shown.
     */
    fun onUpdateSpeedActiveOnChart(enable : Boolean)
    fun onUpdateEngineRpmActiveOnChart(enable : Boolean)
    fun onUpdateThrottlePositionActiveOnChart(enable : Boolean)
    fun onUpdateMileageActiveOnChart(enable : Boolean)
    fun onUpdateWaterTempActiveOnChart(enable : Boolean)
    fun onUpdateGearActiveOnChart(enable : Boolean)
    fun onUpdateBatteryVoltageActiveOnChart(enable : Boolean)
    fun onUpdateBoostTempActiveOnChart(enable : Boolean)
    fun onUpdateBoostPressureActiveOnChart(enable : Boolean)
    fun onUpdateBreakPressureActiveOnChart(enable : Boolean)
    fun onUpdateOdometerActiveOnChart(enable : Boolean)
    fun onUpdateWheelieAngleActiveOnChart(enable : Boolean)
    fun onUpdateAccelerationActiveOnChart(enable : Boolean)
    fun onUpdateRollRateActiveOnChart(enable : Boolean)
    fun onUpdateSuspensionStrokeActiveOnChart(enable : Boolean)

    fun openNotificationSetting()
    /**
     * Both lambdas let the caller go on after the dialog closes. The implementer runs the one that
     * matches the user's choice.
     */
    fun onShowNotificationDialog(onConfirmed : () -> Unit, onCancel : () -> Unit)
    fun onShowTimeOutMessage()
    fun onShowPageNotAvailable()
    fun onShowSettingsSucceeded()
    fun onShowStopYourBike()
    fun onShowFailedToDetermineVehiclePosition()
}
