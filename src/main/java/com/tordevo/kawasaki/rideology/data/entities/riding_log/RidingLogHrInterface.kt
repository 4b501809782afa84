package com.tordevo.kawasaki.rideology.data.entities.riding_log

/**
 * getIsPaused and arrivingTimeValue also appear in RidingLogInterface and RidingLogMrInterface.
 */
interface RidingLogHrInterface{
    fun getIsPaused(): Boolean
    val arrivingTimeValue: Long
    val wheelSpeedValue: Float
    val throttlePositionValue: Float
    val engineRpmValue: Int
    val gearPositionValue: Int
    val accelerationValue: Float
    val boostPressureValue: Int
    val leanAngleValue: Float
    val rollRateValue: Float
    val wheelieAngleValue: Float
}
