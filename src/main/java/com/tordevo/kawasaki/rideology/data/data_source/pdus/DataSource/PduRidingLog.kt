/*
 * Reads a riding-log message into seven measured values plus a local timestamp, and serves them
 * through the RidingLogInterface getters. The init block stamps arrivingTime from the device
 * clock. It then reads instant fuel consumption, odometer, water and boost temperature, battery
 * voltage, and front and rear tire pressure in that fixed order, each parse method consuming its
 * own config. None of these reads catch BitReaderException, so a bad payload makes the constructor
 * throw instead of yielding a partly filled object. Latitude and longitude always return 0.0.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface
import java.util.Date

/**
 * Pdu that transport information about the ride.
 */
class PduRidingLog @Throws(BitReader.BitReaderException::class) constructor(data: ByteArray) : PduDataSource(data), RidingLogInterface {

    /**
     * This is the local receive time in epoch milliseconds, set in init from
     * System.currentTimeMillis rather than read from the payload.
     */
    override fun getArrivingTimeValue(): Long {
        return arrivingTime
    }

    /**
     * Instant fuel consumption.
     * 0.1 resolution
     */
    override fun getInstantFuelConsumptionValue(): Float {
        return instantFuelConsumption
    }

    override fun getOdometerValue(): Int {
        return odometer
    }

    override fun getWaterTempValue(): Float {
        return waterTemp
    }

    override fun getBoostTempValue(): Float {
        return boostTemp
    }

    override fun getBatteryVoltageValue(): Float {
        return batteryVoltage
    }

    override fun getTirePressureFrValue(): Float {
        return tirePressureFr
    }

    override fun getTirePressureRrValue(): Float {
        return tirePressureRr
    }

    override fun getIsPaused(): Boolean {
        return isPaused
    }

    /**
     * This message carries no position, so both coordinates are fixed at 0.0.
     */
    override fun getLatitudeValue(): Double {
        return 0.0
    }

    override fun getLongitudeValue(): Double {
        return 0.0
    }

    /**
     * These initializers run before the init block further down, because Kotlin runs property
     * initializers and init blocks in source order. If init were moved above them, these defaults
     * would overwrite the parsed values.
     */
    private var arrivingTime: Long = 0
    private var instantFuelConsumption = 0f
    private var odometer = 0
    private var waterTemp = 0f
    private var boostTemp = 0f
    private var isPaused = false
    private var batteryVoltage = 0f
    private var tirePressureFr = 0f
    private var tirePressureRr = 0f

    /**
     * Date.toString formats arrivingTime in the device's default time zone.
     */
    override fun toString(): String {
        return "PduRidingLog: { \n" +
                "	arrivingTime: " + Date(arrivingTime).toString() + "\n" +
                "	instantFuelConsumption: " + instantFuelConsumption + "\n" +
                "	odometer: " + odometer + "\n" +
                "	waterTemperature: " + waterTemp + "\n" +
                "	boostTemperature: " + boostTemp + "\n" +
                "	batteryVoltage: " + batteryVoltage + "\n" +
                "	tirePressureFront: " + tirePressureFr + "\n" +
                "	tirePressureRear: " + tirePressureRr + "\n" +
                "}\n"
    }

    companion object {
        private const val TAG = "PduRidingLog"

        /**
         * Each config is passed to exactly one parse method. The two temperature configs hold the
         * same values, as do the two tire pressure configs, but they stay separate so either one
         * can change alone.
         */
        private val instantFuelConsumptionConfig= BitIO.FieldConfig(12,4,0.1f,280f,0f)
        private val odometerConf= BitIO.FieldConfig(20,4,1f,999999f,0f)
        private val waterTempConf = BitIO.FieldConfig(10,6,0.5f,360f,0f)
        private val boostTempConf = BitIO.FieldConfig(10,6,0.5f,360f,0f)
        private val batteryVoltageConf = BitIO.FieldConfig(8,0,0.1f,20f,0f)
        private val tirePressFrConf = BitIO.FieldConfig(8,0,10f,350f,0f)
        private val tirePressRrConf = BitIO.FieldConfig(8,0,10f,350f,0f)
    }

    private fun setArrivingTime() {
        arrivingTime = System.currentTimeMillis()
    }

    private fun parseInstantFuelConsumption() {
        instantFuelConsumption =nextFloatField(instantFuelConsumptionConfig)
    }

    private fun parseOdometer() {
        // The result is narrowed with toInt before it is stored in the Int odometer field.
        odometer =nextUint32Field(odometerConf).toInt()
    }

    private fun parseWaterTemp() {
        waterTemp =nextFloatField(waterTempConf)
    }

    private fun parseBoostTemp() {
        boostTemp =nextFloatField(boostTempConf)
    }

    private fun parseBatteryVoltage() {
        batteryVoltage =nextFloatField(batteryVoltageConf)
    }

    private fun pareTirePressureFr() {
        tirePressureFr =nextFloatField(tirePressFrConf)
    }

    private fun pareTirePressureRr() {
        tirePressureRr =nextFloatField(tirePressRrConf)
    }

    /**
     * The reads pass no offset, so the value each one returns depends on its place in this
     * sequence; reordering or dropping a call shifts every later field.
     */
    init {
        Log.i(TAG, "init")
        messageType = MessageType(MessageType.MessageTypeEnum.RIDING_LOG)
        setArrivingTime()
        parseInstantFuelConsumption()
        parseOdometer()
        parseWaterTemp()
        parseBoostTemp()
        parseBatteryVoltage()
        pareTirePressureFr()
        pareTirePressureRr()
    }
}
