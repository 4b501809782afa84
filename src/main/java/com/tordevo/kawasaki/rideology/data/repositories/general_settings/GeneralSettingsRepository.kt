/*
 * Stores settings per vehicle model along two separate paths: whole GeneralSettingsInterface
 * objects go to and from GeneralSettingsDataSource, while seventeen chart flags, one per data
 * channel, live as booleans in a SharedPreferences file picked by the model's ID. A successful
 * data-source update is copied into the shared generalSettings Variable, while data-source reads
 * leave it untouched. Each flag setter writes with apply() and hands its input back. Each getter
 * falls back to a fixed per-key default when nothing was stored, so a new model starts with some
 * channels on and others off. All preference access goes through RideologyApp.instance, so the
 * application object must exist before any flag method runs.
 */
package com.tordevo.kawasaki.rideology.data.repositories.general_settings

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.Variable
import com.tordevo.kawasaki.rideology.data.data_source.general_settings.GeneralSettingsDataSource
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface

/**
 * A Kotlin object, so one instance serves the whole process and every caller shares the same
 * generalSettings holder.
 */
object GeneralSettingsRepository: GeneralSettingsRepositoryInterface{
    private const val TAG = "GeneralSetRepository"
    /**
     * This is only the base name. getSharePreferences appends model.modelID, so a modelID that
     * prints as 5 gives a file named general_settings_preferences5, and each model keeps its flags
     * apart.
     */
    private const val SHARED_PREFERENCE = "general_settings_preferences"

    /**
     * These are keys inside each model's file, one per chart channel, each used by one setter and
     * one getter. Renaming a key leaves any value stored under the old text unread, so every model
     * falls back to the default for that channel.
     */
    private const val KEY_GEAR = "key_gear"
    private const val KEY_MILEAGE = "key_mileage"
    private const val KEY_ODOMETER = "key_odometer"
    private const val KEY_WATER_TEMP = "key_water_temp"
    private const val KEY_BOOST_TEMP = "key_boost_temp"
    private const val KEY_BATTERY = "key_battery"
    private const val KEY_TIRE_PRESSURE = "key_tire_pressure"
    private const val KEY_ENGINE_RPM = "key_engine_rpm"
    private const val KEY_SPEED = "key_speed"
    private const val KEY_LEAN_ANGLE = "key_lean_angle"
    private const val KEY_WHEELIE_ANGLE = "key_wheelie_angle"
    private const val KEY_ROLL_RATE = "key_roll_rate"
    private const val KEY_THROTTLE_POSITION = "key_throttle_position"
    private const val KEY_BOOST_PRESSURE = "key_boost_pressure"
    private const val KEY_BREAK_PRESSURE = "key_break_pressure"
    private const val KEY_SUSPENSION_STROKE = "key_suspension_stroke"
    private const val KEY_ACCELERATION = "key_acceleration"

    /**
     * These are the fallbacks given to getBoolean when a key is absent. Each getter picks one, so
     * gear reads true on a new model while odometer reads false.
     */
    const val DEFAULT_CHART_ACTIVE_OPTION = true
    const val DEFAULT_CHART_INACTIVE_OPTION = false

    /**
     * JvmName renames the generated getter so it does not collide with the explicit
     * getGeneralSettings() below, which has the same JVM signature. The holder starts as null and
     * is filled only when updateGeneralSettingsFor succeeds.
     */
    @get:JvmName("generalSettings")
    var generalSettings: Variable<GeneralSettingsInterface> = Variable(null)
    /**
     * Returns the holder itself, not a copy of its contents, so later updates are visible through
     * what was returned.
     */
    fun getGeneralSettings() = generalSettings

    /**
     * Reads from the data source on every call and returns its result unchanged, including null.
     * The generalSettings holder is not updated by a read.
     */
    override fun getGeneralSettingsFor(model: VehicleModel): GeneralSettingsInterface? {
        Log.i(TAG,"getGeneralSettingsFor: model= ${model.modelID}")
        return GeneralSettingsDataSource.getGeneralSettingsFor(model)
    }

    /**
     * Persists first and publishes second. generalSettings only ever receives an object whose
     * data-source write returned true. On false, nothing in memory changes and the caller is told
     * so.
     */
    override fun updateGeneralSettingsFor(model: VehicleModel, settings: GeneralSettingsInterface): Boolean {
        Log.i(TAG,"updateGeneralSettingsFor: model= ${model.modelID}")
        if(GeneralSettingsDataSource.updateGeneralSettings(model, settings)){
            generalSettings.set(settings)
            return true
        }
        return false
    }

    /**
     * Every setter follows this pattern: open the model's file, put one key, apply(). The result
     * is just enable echoed back, so it does not tell the caller whether the value reached disk.
     */
    override fun updateGearActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateGearActiveOnChartFor: model= ${model.commercialName} enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_GEAR, enable)
        // apply() updates the in-memory map at once and writes to disk in the background. A getter
        // called straight after therefore sees the new value even if the disk write is still
        // pending.
        editor.apply()
        return enable
    }

    override fun updateMileageActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateMileageActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_MILEAGE, enable)
        editor.apply()
        return enable
    }

    /**
     * Odometer's getter defaults to false, so storing false for a model with no prior entry
     * changes nothing that a reader can see.
     */
    override fun updateOdometerActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateOdometerActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_ODOMETER, enable)
        editor.apply()
        return enable
    }

    override fun updateWaterTempActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateWaterTempActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_WATER_TEMP, enable)
        editor.apply()
        return enable
    }

    override fun updateBoostTempActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateBoostTempActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_BOOST_TEMP, enable)
        editor.apply()
        return enable
    }

    /**
     * Battery is one of six channels whose getter defaults to false. On a new model, only storing
     * true here turns it on.
     */
    override fun updateBatteryVoltageActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateBatteryVoltageActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_BATTERY, enable)
        editor.apply()
        return enable
    }

    override fun updateTirePressureActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateTirePressureActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_TIRE_PRESSURE, enable)
        editor.apply()
        return enable
    }

    override fun updateEngineRpmActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateEngineRpmActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_ENGINE_RPM, enable)
        editor.apply()
        return enable
    }

    override fun updateSpeedActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateSpeedActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_SPEED, enable)
        editor.apply()
        return enable
    }

    override fun updateLeanAngleActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateLeanAngleActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_LEAN_ANGLE, enable)
        editor.apply()
        return enable
    }

    /**
     * Wheelie angle also defaults to false, so a true written here is what first switches it on
     * for the model.
     */
    override fun updateWheelieAngleActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateWheelieAngleActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_WHEELIE_ANGLE, enable)
        editor.apply()
        return enable
    }

    override fun updateRollRateActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateRollRateActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_ROLL_RATE, enable)
        editor.apply()
        return enable
    }

    override fun updateThrottlePositionActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateThrottlePositionActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_THROTTLE_POSITION, enable)
        editor.apply()
        return enable
    }

    override fun updateBoostPressureActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateBoostPressureActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_BOOST_PRESSURE, enable)
        editor.apply()
        return enable
    }

    /**
     * Stored values are found only by the exact key text key_break_pressure. Renaming this method
     * is harmless, but changing the key string loses saved choices.
     */
    override fun updateBreakPressureActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateBreakPressureActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_BREAK_PRESSURE, enable)
        editor.apply()
        return enable
    }

    override fun updateSuspensionStrokeActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateSuspensionStrokeActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_SUSPENSION_STROKE, enable)
        editor.apply()
        return enable
    }

    /**
     * This is the last of the seventeen setters. Acceleration defaults to false in its getter,
     * like suspension stroke and roll rate.
     */
    override fun updateAccelerationActiveOnChartFor(model: VehicleModel, enable: Boolean): Boolean {
        Log.i(TAG,"updateAccelerationActiveOnChartFor: model= ${model.commercialName}, enable= $enable")
        val editor = getSharePreferences(model).edit()
        editor.putBoolean(KEY_ACCELERATION, enable)
        editor.apply()
        return enable
    }

    /**
     * Every getter reads one key from the model's file. When the key was never written, the second
     * argument is returned, so that argument decides what a new model shows.
     */
    override fun getGearActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getGearActiveOnChartFor: model= ${model.commercialName}")
        return getSharePreferences(model).getBoolean(KEY_GEAR, DEFAULT_CHART_ACTIVE_OPTION)
    }

    override fun getMileageActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getMileageActiveOnChartFor: model= ${model.commercialName}")
        return getSharePreferences(model).getBoolean(KEY_MILEAGE, DEFAULT_CHART_ACTIVE_OPTION)
    }

    override fun getOdometerActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getOdometerActiveOnChartFor: model= ${model.commercialName}")
        // Unlike gear and mileage, odometer falls back to the inactive option, so a model with no
        // stored choice reads false.
        return getSharePreferences(model).getBoolean(KEY_ODOMETER, DEFAULT_CHART_INACTIVE_OPTION)
    }

    override fun getWaterTempActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getWaterTempActiveOnChartFor: model= ${model.commercialName}")
        return getSharePreferences(model).getBoolean(KEY_WATER_TEMP, DEFAULT_CHART_ACTIVE_OPTION)
    }

    override fun getBoostTempActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getBoostTempActiveOnChartFor: model= ${model.commercialName}")
        return getSharePreferences(model).getBoolean(KEY_BOOST_TEMP, DEFAULT_CHART_ACTIVE_OPTION)
    }

    override fun getBatteryVoltageActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getBatteryVoltageActiveOnChartFor: model= ${model.commercialName}")
        // Battery voltage falls back to false, even though its setter's neighbours mostly default
        // to true.
        return getSharePreferences(model).getBoolean(KEY_BATTERY, DEFAULT_CHART_INACTIVE_OPTION)
    }

    override fun getTirePressureActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getTirePressureActiveOnChartFor: model= ${model.commercialName}")
        return getSharePreferences(model).getBoolean(KEY_TIRE_PRESSURE, DEFAULT_CHART_ACTIVE_OPTION)
    }

    override fun getEngineRpmActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getEngineRpmActiveOnChartFor: model= ${model.commercialName}")
        return getSharePreferences(model).getBoolean(KEY_ENGINE_RPM, DEFAULT_CHART_ACTIVE_OPTION)
    }

    override fun getSpeedActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getSpeedActiveOnChartFor: model= ${model.commercialName}")
        return getSharePreferences(model).getBoolean(KEY_SPEED, DEFAULT_CHART_ACTIVE_OPTION)
    }

    override fun getLeanAngleActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getLeanAngleActiveOnChartFor: model= ${model.commercialName}")
        return getSharePreferences(model).getBoolean(KEY_LEAN_ANGLE, DEFAULT_CHART_ACTIVE_OPTION)
    }

    override fun getWheelieAngleActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getWheelieAngleActiveOnChartFor: model= ${model.commercialName}")
        // Wheelie angle falls back to false when unset.
        return getSharePreferences(model).getBoolean(KEY_WHEELIE_ANGLE, DEFAULT_CHART_INACTIVE_OPTION)
    }

    override fun getRollRateActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getRollRateActiveOnChartFor: model= ${model.commercialName}")
        // Roll rate falls back to false when unset, matching wheelie angle.
        return getSharePreferences(model).getBoolean(KEY_ROLL_RATE, DEFAULT_CHART_INACTIVE_OPTION)
    }

    override fun getThrottlePositionActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getThrottlePositionActiveOnChartFor: model= ${model.commercialName}")
        // Throttle position, boost pressure and break pressure all fall back to true, so they read
        // as active until a setter stores false.
        return getSharePreferences(model).getBoolean(KEY_THROTTLE_POSITION, DEFAULT_CHART_ACTIVE_OPTION)
    }

    override fun getBoostPressureActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getBoostPressureActiveOnChartFor: model= ${model.commercialName}")
        return getSharePreferences(model).getBoolean(KEY_BOOST_PRESSURE, DEFAULT_CHART_ACTIVE_OPTION)
    }

    override fun getBreakPressureActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getBreakPressureActiveOnChartFor: model= ${model.commercialName}")
        return getSharePreferences(model).getBoolean(KEY_BREAK_PRESSURE, DEFAULT_CHART_ACTIVE_OPTION)
    }

    override fun getSuspensionStrokeActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getSuspensionStrokeActiveOnChartFor: model= ${model.commercialName}")
        // Suspension stroke falls back to false, one of the six channels off by default.
        return getSharePreferences(model).getBoolean(KEY_SUSPENSION_STROKE, DEFAULT_CHART_INACTIVE_OPTION)
    }

    override fun getAccelerationActiveOnChartFor(model: VehicleModel): Boolean {
        Log.i(TAG,"getAccelerationActiveOnChartFor")
        // Acceleration falls back to false. Together with odometer, battery, wheelie angle, roll
        // rate and suspension stroke, that makes six inactive defaults against eleven active ones.
        return getSharePreferences(model).getBoolean(KEY_ACCELERATION, DEFAULT_CHART_INACTIVE_OPTION)
    }

    // One preferences file per vehicle model
    private fun getSharePreferences(model: VehicleModel): SharedPreferences{
        // MODE_PRIVATE keeps the file to this app. Android caches the returned instance per file
        // name, so calling this from every getter and setter does not reopen the file. Two models
        // with the same modelID share one file and therefore one set of flags.
        return RideologyApp.instance.baseContext.getSharedPreferences(SHARED_PREFERENCE+model.modelID, Context.MODE_PRIVATE)
    }
}
