/*
 * Declares the callbacks a settings screen uses to report user changes to whoever implements it,
 * one method per event, each carrying a single value: an Int for a scroll position or chosen
 * option, a Boolean for a switch. The interface holds no state and imposes no call order.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.general_settings

//此为Fragment与事件处理类传递事件的接口，在构建Fragment是，初始化listener，来订阅Fragment产生的事件
interface GeneralSettingsAdapterListener {

    /**
     * The interface sets no range for position; checking it is left to the implementer.
     */
    fun onScrollToPosition(position : Int)

    //车辆设置相关，横向scrollview相关控件
    fun onFrequencyChangeRequestFrom(frequency: Int)
    fun onShiftLampChangeFrom(shiftLamp: Int)

    //车辆设置相关，纵向竖向scrollview相关控件，车速变化
    fun onUnitEditChangeDistanceAndSpeedRequestFrom(distanceAndSpeedUnit: Int)
    fun onUnitEditChangeMileageRequestFrom(mileageUnit: Int)
    fun onUnitEditChangTemperatureRequestFrom(temperatureUnit: Int)
    fun onUnitEditChangPressureRequestFrom(pressureUnit: Int)
    fun onClockFormatChangeRequestFrom(format: Int)
    fun onDateFormatChangeRequestFrom(format: Int)

    //车辆设置相关，车辆设置相关，纵向竖向scrollview的开关变化
    fun onSwitchSpeedChanged(isEnabled: Boolean)
    fun onSwitchEngineRpmChanged(isEnabled: Boolean)
    fun onSwitchGearChanged(isEnabled: Boolean)
    fun onSwitchWaterTempChanged(isEnabled: Boolean)
    fun onSwitchBatteryVoltageChanged(isEnabled: Boolean)
    fun onSwitchBoostTempChanged(isEnabled: Boolean)
    fun onSwitchThrottlePositionChanged(isEnabled: Boolean)
    fun onSwitchBreakPressureChanged(isEnabled: Boolean)
    fun onSwitchBoostPressureChanged(isEnabled: Boolean)
    fun onSwitchOdometerChanged(isEnabled: Boolean)
    fun onSwitchMileageChanged(isEnabled: Boolean)
    fun onSwitchAccelerationChanged(isEnabled: Boolean)

    //联系我们实现中，电子邮件开关，电话开关的变化
    fun onEmailNotifyChangeFrom(isEnabled: Boolean)
    fun onCallNotifyChangeFrom(isEnabled: Boolean)
}
