/*
 * Defines the Realm-stored record for one HR sample (engine rpm, wheel speed, acceleration, lean,
 * wheelie and roll values, throttle, boost pressure and gear), keyed by arrival time and carrying
 * a pause flag. Two secondary constructors build it from any RidingLogHrInterface, and the getters
 * return the stored fields through that interface.
 */
package com.tordevo.kawasaki.rideology.data.data_source.riding_log

import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHrInterface

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class RidingLogHR(
    @PrimaryKey var arrivingTime: Long = 0,
    var engineRpm: Int = 0,
    var wheelSpeed: Float = 0F,
    var acceleration: Float = 0F,
    var leanAngle: Float = 0F,
    var wheelieAngle: Float = 0F,
    var rollRate: Float = 0F,
    var throttlePosition: Float = 0F,
    var boostPressure: Int = 0,
    var gearPosition: Int = 0,
    var isPaused: Boolean = IS_PAUSED_FALSE
) : RealmObject(), RidingLogHrInterface {

    /**
     * Holds the shared default for the pause flag, used by the primary constructor and both
     * secondary constructors.
     */
    companion object {
        const val IS_PAUSED_FALSE = false
    }

    override fun getArrivingTimeValue(): Long
        = arrivingTime

    override fun getEngineRpmValue(): Int
        = engineRpm

    override fun getWheelSpeedValue(): Float
        = wheelSpeed

    override fun getAccelerationValue(): Float
        = acceleration

    override fun getLeanAngleValue(): Float
        = leanAngle

    override fun getWheelieAngleValue(): Float
        = wheelieAngle

    override fun getRollRateValue(): Float
        = rollRate

    override fun getThrottlePositionValue(): Float
        = throttlePosition

    override fun getBoostPressureValue(): Int
        = boostPressure

    override fun getGearPositionValue(): Int
        = gearPosition

    override fun getIsPaused(): Boolean = isPaused


    /**
     * Copies every reading from log but takes the pause flag from the argument; for example, a
     * time of 8000 with isPaused true is stored under key 8001.
     */
    constructor(log: RidingLogHrInterface, isPaused: Boolean = IS_PAUSED_FALSE) : this(
        // a paused entry is shifted by one so it gets its own primary key
        if (isPaused) log.arrivingTimeValue + 1 else log.arrivingTimeValue,
        log.engineRpmValue,
        log.wheelSpeedValue,
        log.accelerationValue,
        log.leanAngleValue,
        log.wheelieAngleValue,
        log.rollRateValue,
        log.throttlePositionValue,
        log.boostPressureValue,
        log.gearPositionValue,
        isPaused
    )

    /**
     * Stores the given arrivingTime as is, with no paused shift. Unlike RidingLog's
     * timestamp-replacing constructor, it takes the pause flag from the argument instead of from
     * log, and that argument defaults to false.
     */
    constructor(log: RidingLogHrInterface, arrivingTime: Long, isPaused: Boolean = IS_PAUSED_FALSE)
            : this(
        arrivingTime,
        log.engineRpmValue,
        log.wheelSpeedValue,
        log.accelerationValue,
        log.leanAngleValue,
        log.wheelieAngleValue,
        log.rollRateValue,
        log.throttlePositionValue,
        log.boostPressureValue,
        log.gearPositionValue,
        isPaused
    )
}
