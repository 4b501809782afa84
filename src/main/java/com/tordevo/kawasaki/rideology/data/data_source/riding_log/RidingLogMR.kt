/*
 * Stores one timed sample of brake pressure and front and rear suspension stroke as a Realm object
 * keyed by its arrival time. The secondary constructors copy the readings from another sample and
 * set the paused flag. A paused copy has its time moved one unit later, so it does not share a
 * primary key with the unpaused sample taken at the same time.
 */
package com.tordevo.kawasaki.rideology.data.data_source.riding_log

import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogMrInterface
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * arrivingTime is the primary key, so Realm keeps only one sample per time value.
 */
open class RidingLogMR(@PrimaryKey
                       var arrivingTime: Long = 0,
                       var breakPressure: Float = 0f,
                       var RrSuspensionStroke: Float = 0f,
                       var FrSuspensionStroke: Float = 0f,
                       var isPaused: Boolean = false): RealmObject(), RidingLogMrInterface {

    companion object {}

    override fun getArrivingTimeValue(): Long {
        return arrivingTime
    }

    override fun getBreakPressureValue(): Float {
        return breakPressure
    }

    override fun getRrSuspensionStrokeValue(): Float {
        return RrSuspensionStroke
    }

    override fun getFrSuspensionStrokeValue(): Float {
        return FrSuspensionStroke
    }

    override fun getIsPaused(): Boolean {
        return isPaused
    }

    /**
     * Example: a source at 5000 copied with isPaused true is stored at 5001, and with false it
     * stays at 5000.
     */
    constructor(log: RidingLogMrInterface, isPaused: Boolean):this(
        arrivingTime = if(isPaused) (log.getArrivingTimeValue() + 1) else log.getArrivingTimeValue(),
        breakPressure = log.getBreakPressureValue(),
        RrSuspensionStroke = log.getRrSuspensionStrokeValue(),
        FrSuspensionStroke = log.getFrSuspensionStrokeValue(),
        isPaused = isPaused
    )

    /**
     * Takes the time from the argument rather than from log, with the same +1 shift when paused.
     */
    constructor(log: RidingLogMrInterface, arrivingTime: Long, isPaused: Boolean):this(
        arrivingTime = if(isPaused) (arrivingTime + 1) else arrivingTime ,
        breakPressure = log.getBreakPressureValue(),
        RrSuspensionStroke = log.getRrSuspensionStrokeValue(),
        FrSuspensionStroke = log.getFrSuspensionStrokeValue(),
        isPaused = isPaused
    )
}
