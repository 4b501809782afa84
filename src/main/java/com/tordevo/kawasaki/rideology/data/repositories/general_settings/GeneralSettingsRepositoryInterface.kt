/*
 * Declares the contract that GeneralSettingsRepository fulfils: a nullable read and a
 * Boolean-returning write for a whole GeneralSettingsInterface per VehicleModel, plus a setter and
 * a getter for each of seventeen chart channels. Setters and getters come in matching pairs by
 * channel name.
 */
package com.tordevo.kawasaki.rideology.data.repositories.general_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface

interface GeneralSettingsRepositoryInterface {

    /**
     * The result is nullable, so callers must handle a model for which no settings object comes
     * back.
     */
    fun getGeneralSettingsFor(model: VehicleModel): GeneralSettingsInterface?

    fun updateGeneralSettingsFor(model: VehicleModel, settings: GeneralSettingsInterface): Boolean

    /**
     * In the shown implementation, these setters return their enable argument rather than a
     * success flag. A true result therefore means only that the caller asked to enable the
     * channel.
     */
    fun updateGearActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateMileageActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateOdometerActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateWaterTempActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateBoostTempActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateBatteryVoltageActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateTirePressureActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateEngineRpmActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateSpeedActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateLeanAngleActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateWheelieAngleActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateRollRateActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateThrottlePositionActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateBoostPressureActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateBreakPressureActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateSuspensionStrokeActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean
    fun updateAccelerationActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean

    /**
     * Getters return a plain Boolean, never null. An unset channel yields a default chosen per
     * channel by the implementation, so adding a channel needs a new key, a setter, a getter and a
     * chosen default.
     */
    fun getGearActiveOnChartFor(model: VehicleModel): Boolean
    fun getMileageActiveOnChartFor(model: VehicleModel): Boolean
    fun getOdometerActiveOnChartFor(model: VehicleModel): Boolean
    fun getWaterTempActiveOnChartFor(model: VehicleModel): Boolean
    fun getBoostTempActiveOnChartFor(model: VehicleModel): Boolean
    fun getBatteryVoltageActiveOnChartFor(model: VehicleModel): Boolean
    fun getTirePressureActiveOnChartFor(model: VehicleModel): Boolean
    fun getEngineRpmActiveOnChartFor(model: VehicleModel): Boolean
    fun getSpeedActiveOnChartFor(model: VehicleModel): Boolean
    fun getLeanAngleActiveOnChartFor(model: VehicleModel): Boolean
    fun getWheelieAngleActiveOnChartFor(model: VehicleModel): Boolean
    fun getRollRateActiveOnChartFor(model: VehicleModel): Boolean
    fun getThrottlePositionActiveOnChartFor(model: VehicleModel): Boolean
    fun getBoostPressureActiveOnChartFor(model: VehicleModel): Boolean
    fun getBreakPressureActiveOnChartFor(model: VehicleModel): Boolean
    fun getSuspensionStrokeActiveOnChartFor(model: VehicleModel): Boolean
    fun getAccelerationActiveOnChartFor(model: VehicleModel): Boolean

}
