/*
 * Defines the Realm-stored record of one riding sample (fuel consumption, odometer, temperatures,
 * battery voltage, tire pressures, location and pause flag), keyed by its arrival time. The
 * secondary constructors copy readings from any RidingLogInterface and differ only in where the
 * timestamp, coordinates and pause flag come from. The getters hand the stored fields back through
 * that same interface.
 */
package com.tordevo.kawasaki.rideology.data.data_source.riding_log

import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Every primary parameter has a default, so Kotlin also emits a no-argument constructor that Realm
 * can use to instantiate the class; because arrivingTime is the primary key, two records with the
 * same time collide.
 */
@RealmClass
open class RidingLog(
    @PrimaryKey open var arrivingTime: Long = 0,
    open var instantFuelConsumption: Float = 0F,
    open var odometer: Int = 0,
    open var waterTemp: Float = 0F,
    open var boostTemp: Float = 0F,
    open var batteryVoltage: Float = 0F,
    open var tirePressureFr: Float = 0F,
    open var tirePressureRr: Float = 0F,
    open var latitude: Double = 0.0,
    open var longitude: Double = 0.0,
    open var isPaused: Boolean = false
) : RealmObject(), RidingLogInterface {

    /**
     * Copies the timestamp and pause flag unchanged, but writes 0.0 for latitude and longitude
     * instead of reading them from log.
     */
    constructor(log: RidingLogInterface)
        : this(
        log.arrivingTimeValue,
        log.instantFuelConsumptionValue,
        log.odometerValue,
        log.waterTempValue,
        log.boostTempValue,
        log.batteryVoltageValue,
        log.tirePressureFrValue,
        log.tirePressureRrValue,
        0.0,
        0.0,
        log.getIsPaused()
    )

    /**
     * Coordinates and the pause flag come from the arguments rather than from log; for example, an
     * arrivingTimeValue of 5000 is stored as key 5001 when isPaused is true, and as 5000
     * otherwise.
     */
    constructor(lat: Double, lon: Double, log: RidingLogInterface, isPaused: Boolean)
        : this(
        // a paused entry is shifted by one so it gets its own primary key
        if (isPaused) log.arrivingTimeValue + 1 else log.arrivingTimeValue,
        log.instantFuelConsumptionValue, // F/E
        log.odometerValue,
        log.waterTempValue,
        log.boostTempValue,
        log.batteryVoltageValue,
        log.tirePressureFrValue,
        log.tirePressureRrValue,
        lat,
        lon,
        isPaused
    )

    /**
     * Replaces only the timestamp, with no paused shift; coordinates and the pause flag are read
     * from log.
     */
    constructor(log: RidingLogInterface, arrivingTime: Long)
        : this(
        arrivingTime,
        log.instantFuelConsumptionValue, // F/E
        log.odometerValue,
        log.waterTempValue,
        log.boostTempValue,
        log.batteryVoltageValue,
        log.tirePressureFrValue,
        log.tirePressureRrValue,
        log.latitudeValue,
        log.longitudeValue,
        log.getIsPaused()
    )

    override fun getArrivingTimeValue(): Long
        = arrivingTime

    override fun getInstantFuelConsumptionValue(): Float
        = instantFuelConsumption

    override fun getOdometerValue(): Int
        = odometer

    override fun getWaterTempValue(): Float
        = waterTemp

    override fun getBoostTempValue(): Float
        = boostTemp

    override fun getBatteryVoltageValue(): Float
        = batteryVoltage

    override fun getTirePressureFrValue(): Float
        = tirePressureFr

    override fun getTirePressureRrValue(): Float
        = tirePressureRr

    override fun getLatitudeValue(): Double
        = latitude

    override fun getLongitudeValue(): Double
        = longitude

    /**
     * Kotlin names the isPaused property's own getter isPaused(), so this interface method does
     * not clash with it.
     */
    override fun getIsPaused(): Boolean = isPaused
}
