/*
 * Holds one Realm-persistable snapshot of wheel speed, ECU error flag, gear, throttle and battery
 * voltage, and exposes it through VehicleStatusInterface. One constructor copies any other
 * implementation of that interface, and hasSafeStatus checks the snapshot against fixed limits.
 */
package com.tordevo.kawasaki.rideology.data.entities.ble_connection

import android.util.Log
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Realm needs the class to be open and to have the no-argument constructor declared below; id is
 * the primary key.
 */
@RealmClass
open class VehicleStatus(
        @PrimaryKey
        private var id: Int = 0,
        var wheelSpeed: Float,
        var fiEcuError: Int,
        var gearPosition: Int,
        var throttlePosition: Float,
        var batteryVoltage: Float) :
    RealmObject(), VehicleStatusInterface {

    companion object {

        private const val TAG: String = "VehicleStatus"

        const val FI_ECU_ERROR_UNKNOWN: Int = 0xFF
        const val FI_ECU_ERROR_NOT_DETECTED: Int = 0x00
        const val FI_ECU_ERROR_DETECTED: Int = 0x01

        const val GEAR_POSITION_UNKNOWN: Int = 0xFF
        const val GEAR_POSITION_N: Int = 0x00
        const val GEAR_POSITION_1: Int = 0x01
        const val GEAR_POSITION_2: Int = 0x02
        const val GEAR_POSITION_3: Int = 0x03
        const val GEAR_POSITION_4: Int = 0x04
        const val GEAR_POSITION_5: Int = 0x05
        const val GEAR_POSITION_6: Int = 0x06
        const val GEAR_ERROR: Int = 0x07

        /**
         * hasSafeStatus compares only against the km/h limit, so wheelSpeed is taken to be in
         * km/h.
         */
        const val MAX_SAFE_SPEED_WHEEL_MPH: Float = 3.10686f
        const val MAX_SAFE_SPEED_WHEEL_KMH: Float = 4.992676f

        private const val MAX_SAFE_THROTTLE_POSITION: Int = 5

        private const val SAFE_GEAR_POSITION: Int = GEAR_POSITION_N
    }

    override fun getWheelSpeedValue(): Float {
        return wheelSpeed
    }

    override fun getFiEcuCommuncationErrorValue(): Int {
        return  fiEcuError
    }

    override fun getGearPositionValue(): Int {
        return gearPosition
    }

    override fun getThrottlePositionValue(): Float {
        return  throttlePosition
    }

    override fun getBatteryVoltageValue(): Float {
        return batteryVoltage
    }


    /* ------------------------------ Public functions ----------------------------------------*/

    constructor() : this(0, 0f,0, 0, 0f,0f)

    /**
     * Copies the five values from any VehicleStatusInterface and always sets id to 0.
     */
    constructor(status: VehicleStatusInterface) :
        this(0, status.getWheelSpeedValue(), status.getFiEcuCommuncationErrorValue(),
            status.getGearPositionValue(), status.getThrottlePositionValue(), status.getBatteryVoltageValue())

    /**
     * True only when all four hold: speed below 4.992676, throttle below 5, gear exactly N (0) and
     * error flag exactly 0x00. A gear or error value of 0xFF fails. For example, speed 0, throttle
     * 2.5, gear 0 and error 0 gives true, while throttle 5.0 gives false.
     */
    fun hasSafeStatus(): Boolean {
        Log.i(TAG, "hasSafeStatus")
        return getWheelSpeedValue() < MAX_SAFE_SPEED_WHEEL_KMH &&
                getThrottlePositionValue() < MAX_SAFE_THROTTLE_POSITION &&
                getGearPositionValue() == SAFE_GEAR_POSITION &&
                getFiEcuCommuncationErrorValue() == FI_ECU_ERROR_NOT_DETECTED
    }
}
