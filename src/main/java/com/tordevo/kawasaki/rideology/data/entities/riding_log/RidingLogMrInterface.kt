package com.tordevo.kawasaki.rideology.data.entities.riding_log

/**
 * This has the same pause flag and arrival time as the other riding log interfaces.
 */
interface RidingLogMrInterface{
    fun getIsPaused(): Boolean
    val arrivingTimeValue: Long
    val breakPressureValue: Float
    val rrSuspensionStrokeValue: Float
    val frSuspensionStrokeValue: Float
}
