package com.tordevo.kawasaki.rideology.data.entities.riding_log

interface RidingLogInterface{
    fun getIsPaused(): Boolean
    val arrivingTimeValue: Long
    /**
     * Coordinates are Doubles, while most sensor readings are Floats and the odometer is an Int.
     */
    val latitudeValue: Double
    val longitudeValue: Double
    val odometerValue: Int
    val batteryVoltageValue: Float
    val instantFuelConsumptionValue: Float
    val waterTempValue: Float
    val boostTempValue: Float
    val tirePressureFrValue: Float
    val tirePressureRrValue: Float
}
