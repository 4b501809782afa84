/*
 * Decodes one high-resolution riding-log packet into telemetry values when the object is built,
 * and exposes them through the RidingLogHrInterface getters. The constructor sets the message
 * type, records the local arrival time, and then runs one parse step per value in a fixed order.
 * Each step asks the inherited BitReader for a field described by a FieldConfig from the companion
 * object. All steps except the gear step catch BitReaderException, print it, and leave that value
 * at its default, so the object is still built. The private vars are written only during
 * construction, and the getters just return them.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSourceHR

import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHrInterface

/**
 * Class used to read High Resolution DataSource (riding log HR)
 */
class PduRidingLogHR: PduDataSourceHR, RidingLogHrInterface {

    private var arrivingTime: Long = 0
    private var engineRPM: Int = 0
    private var wheelSpeed: Float = 0.0f
    private var acceleration: Float = 0.0f
    private var leanAngle: Float = 0.0f
    private var wheelieAngle: Float = 0.0f
    private var yawRate: Float = 0.0f
    private var rollRate: Float = 0.0f
    private var throttlePosition: Float = 0.0f
    private var boostPressure: Int = 0
    /**
     * 0xFF is outside the 0..7 range that gearPositionConfig allows, so this default never equals
     * a decoded gear value.
     */
    private var gearPosition: Int = 0xFF
    private var isPaused: Boolean = false

    /**
     * All the parse calls share the one inherited reader state, so the order of the calls here is
     * the order in which the fields are requested from it; moving or removing a call changes what
     * every later call receives.
     */
    constructor(data: ByteArray): super(data) {

        // Replaces the UNKNOWN default set in PduDataSourceHR, so messageType.expectedLength()
        // returns 16 for this PDU.
        messageType = MessageType(MessageType.MessageTypeEnum.RIDING_LOG_HR)
        // The timestamp comes from the device clock at construction time, not from the packet
        // bytes.
        storeArrivingTime()
        parseEngineRPM()
        parseWheelSpeed()
        parseAcceleration()
        parseLeanAngle()
        parseWheelieAngle()
        parseYawRate()
        parseRollRate()
        parseThrottlePosition()
        parseBoostPressure()
        parseGearPosition()

    }


    /**
     * Lists only the decoded values; arrivingTime and isPaused are left out.
     */
    override fun toString(): String =
        "PduRidingLogHR : { \n" +
                "\tengineRMP: $engineRPM\n" +
                "\twheelSpeed: $wheelSpeed\n" +
                "\tacceleration: $acceleration\n" +
                "\tleanAngle: $leanAngle\n" +
                "\twheelieAngle: $wheelieAngle\n" +
                "\tyawRate: $yawRate\n" +
                "\trollRate: $rollRate\n" +
                "\tthrottlePosition: $throttlePosition\n" +
                "\tboostPreassure: $boostPressure\n" +
                "\tgearPosition: $gearPosition\n" +
                "} \n"

    override fun getArrivingTimeValue(): Long { return arrivingTime }
    override fun getEngineRpmValue(): Int { return engineRPM }
    override fun getWheelSpeedValue(): Float { return wheelSpeed }
    override fun getAccelerationValue(): Float { return acceleration }
    override fun getLeanAngleValue(): Float { return leanAngle }
    override fun getWheelieAngleValue(): Float { return wheelieAngle }
    override fun getRollRateValue(): Float { return rollRate }
    override fun getThrottlePositionValue(): Float { return throttlePosition }
    override fun getBoostPressureValue(): Int { return boostPressure }
    override fun getGearPositionValue(): Int { return gearPosition }
    override fun getIsPaused(): Boolean { return isPaused }

    private fun storeArrivingTime() { arrivingTime = System.currentTimeMillis() }

    /**
     * If BitReaderException is thrown, engineRPM stays at its initial 0 and the constructor goes
     * on to the next parse step.
     */
    private fun parseEngineRPM() {
        try {
            this.engineRPM = this.nextUint16Field(engineRMPConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseWheelSpeed () {
        try {
            this.wheelSpeed = this.nextFloatField(wheelSpeedConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseAcceleration () {
        try {
            // Subtracting 2 moves the configured 0..4 range to -2..2; for example, a read of 2.5
            // is stored as 0.5.
            this.acceleration = this.nextFloatField(accelerationConf) - 2f /*shift to signed range*/
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseLeanAngle () {
        try {
            // Subtracting 100 turns the configured 0..200 range into -100..100; for example, a
            // read of 130 is stored as 30 and a read of 70 as -30.
            this.leanAngle = this.nextFloatField(leanAngleConf) - 100f /*shift to signed range*/
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseWheelieAngle () {
        try {
            this.wheelieAngle = this.nextFloatField(wheelieAngleConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseYawRate () {
        try {
            this.yawRate = this.nextFloatField(yawRateConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseRollRate () {
        try {
            // For example, a read of 150 is stored as -50.
            this.rollRate = this.nextFloatField(rollRateConf) - 200 /*shift to signed range*/
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseThrottlePosition() {
        try {
            this.throttlePosition = this.nextFloatField(throttlePositionConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseBoostPressure() {
        try {
            this.boostPressure = this.nextUint8Field(boostPressureConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    /**
     * This step has no try/catch, so a BitReaderException thrown here leaves the constructor and
     * no PduRidingLogHR is created.
     */
    private fun parseGearPosition() {
        this.gearPosition = this.nextUint8Field(gearPositionConfig).toInt()
    }

    /**
     * For the 16-bit fields below, length plus shift adds up to 16 (for example 15 + 1 or 12 + 4);
     * throttle, boost and gear add up to 8 (for example 3 + 5).
     */
    companion object {
        private val engineRMPConf = BitIO.FieldConfig(
            length = 16u,
            shift  = 0u, // because no shifting
            scale  = 1F, // Resolution: 1 r/min. To receive value as float
            max    = 20000F,
            min    = 0F
        )

        /**
         * 32768 × (1/81.92) = 400, which equals max, so the configured scale and max agree across
         * the 15-bit field.
         */
        private val wheelSpeedConf =  BitIO.FieldConfig(
            length = 15u,
            shift  = 1u,
            scale  = 1 / 81.92F,
            max    = 400F,
            min    = 0F
        )

        private val accelerationConf = BitIO.FieldConfig(
            length = 9u,
            shift  = 7u, // add to 16b
            scale  = 1 / 100F,
            max    = 4F,
            min    = 0F
        )

        /**
         * 1024 × (1/5.12) = 200, which equals max; parseLeanAngle later subtracts 100 from the
         * result.
         */
        private val leanAngleConf = BitIO.FieldConfig(
            length = 10u,
            shift  = 6u, // add to 16b
            scale  = 1 / 5.12F,
            max    = 200F,
            min    = 0F
        )

        /**
         * 1024 × (1/10.24) = 100, which equals max.
         */
        private val wheelieAngleConf = BitIO.FieldConfig (
            length = 10u,
            shift  = 6u, // add to 16b
            scale  = 1 / 10.24F,
            max    = 100F,
            min    = 0F
        )

        private val yawRateConf = BitIO.FieldConfig(
            length = 16u,
            shift  = 0u,
            scale  = 0F,
            max    = 65535F,
            min    = 0F
        )

        private val rollRateConf = BitIO.FieldConfig(
            length = 12u,
            shift  = 4u,
            scale  = 1 / 10.24F,
            max    = 200F,
            min    = -200F
        )

        /**
         * 128 × (1/1.28) = 100, which equals max.
         */
        private val throttlePositionConf = BitIO.FieldConfig(
            length = 8u,
            shift  = 0u,
            scale  = 1 / 1.28F,
            max    = 100F,
            min    = 0F
        )

        private val boostPressureConf = BitIO.FieldConfig(
            length = 8u,
            shift  = 0u,
            scale  = 1F,
            max    = 253F,
            min    = 0F
        )

        /**
         * A 3-bit length allows at most 8 distinct values, which matches the 0..7 range.
         */
        private val gearPositionConfig = BitIO.FieldConfig(
            length = 3u,
            shift  = 5u,
            scale  = 1F,
            max    = 7F,
            min    = 0F
        )
    }
}
