/*
 * Decodes a vehicle-status PDU into wheel speed, a communication-error code, gear position,
 * throttle position and battery voltage, served through VehicleStatusInterface. The init block
 * tags the message type and then calls five parse methods in a fixed order. Float values come from
 * nextFloatField and integer codes from nextUint8Field, each read with a FieldConfig from the
 * companion object. Failures are handled per field. Wheel speed and throttle fall back to the
 * config's maxValue or minValue for the matching out-of-range exception, and to 0.0 otherwise. The
 * two integer codes fall back to 0xFF, and battery voltage keeps its 0.0 initial value.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleStatusInterface

class PduVehicleStatus @Throws(BitReader.BitReaderException::class) constructor(data: ByteArray) :
    PduDataSource(data), VehicleStatusInterface {
    companion object {
        private const val TAG = "PduVehicleStatus"

        private val wheelSpeedConf = BitIO.FieldConfig(15, 1, 0.012207031f, 400.0f, 0.0f)

        private val communicationErrorConf = BitIO.FieldConfig(1, 4, 1.0f, 1.0f, 0.0f)

        private val gearPositionConf = BitIO.FieldConfig(3, 0, 1.0f, 6.0f, 0.0f)

        private val throttlePositionConf = BitIO.FieldConfig(8, 0, 0.78125f, 100.0f, 0.0f)

        private val batteryVoltageConf = BitIO.FieldConfig(8, 0, 0.1f, 20.0f, 0.0f)
    }

    /**
     * Property initializers run before the init block below, so these values are only what the
     * getters return when a parse method leaves its field untouched, as parseBatteryVoltage does
     * on failure.
     */
    private var wheelSpeed: Float = 0.0f
    private var communicationError: Int = 0xFF //Intended unsupported
    private var gearPosition: Int = 0xFF //Intended unsupported
    private var throttlePosition: Float =0.0f
    private var batteryVoltage: Float =0.0f

    override fun getWheelSpeedValue(): Float
        = wheelSpeed
    /**
     * The return types here are inferred from the backing properties: Int for the two codes and
     * Float for throttle and battery.
     */
    override fun getFiEcuCommuncationErrorValue()
        = communicationError
    override fun getGearPositionValue()
        = gearPosition
    override fun getThrottlePositionValue()
        = throttlePosition
    override fun getBatteryVoltageValue()
        = batteryVoltage

    init {
        messageType = PduDataSource.MessageType(PduDataSource.MessageType.MessageTypeEnum.VEHICLE_STATUS)
        parseWheelSpeed()
        parseCommunicationError()
        parseGearPosition()
        parseThrottlePosition()
        parseBatteryVoltage()
    }

    /**
     * Out-of-range readings are told apart by exceptionType. Above max clamps to
     * wheelSpeedConf.maxValue, below min clamps to minValue, and any other BitReaderException sets
     * 0.0f. The === test compares enum constants by identity, which gives the same result as ==
     * for enums.
     */
    private fun parseWheelSpeed() {
        try {
            wheelSpeed = nextFloatField(wheelSpeedConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            if (e.exceptionType === BitReader.BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                wheelSpeed= wheelSpeedConf.maxValue
                Log.e(
                    TAG,
                    "PduVehicleStatus.parseWheelSpeed -> ❌Exception: fieldGreaterThanMax $wheelSpeed >  ${wheelSpeedConf.maxValue}"
                )
            } else if (e.exceptionType === BitReader.BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                wheelSpeed = wheelSpeedConf.minValue
                Log.e(
                    TAG,
                    "PduVehicleStatus.parseWheelSpeed -> ❌Exception: FieldLowerThanMin $wheelSpeed <  ${wheelSpeedConf.minValue}"
                )
            }
            else wheelSpeed = 0.0f // Default value
        }
    }

    /**
     * Uses a local variable so that both the success and failure paths assign communicationError
     * exactly once. A failed read becomes 0xFF, which the check then logs, and so does a
     * successful read that returns 0xFF.
     */
    private fun parseCommunicationError() {
        var value: Short
        try {
            value = nextUint8Field(communicationErrorConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            value = 0xFF.toShort() // Default value
        }
        communicationError = value.toInt()
        if (value.toInt() == 0xFF) Log.e(
            TAG,
            "PduVehicleStatus.parseCommunicationError -> ❌ERROR: error number " + value + " not supported"
        )
    }

    /**
     * Uses the same fallback as parseCommunicationError, with 0xFF as the unsupported marker
     * returned by getGearPositionValue.
     */
    private fun parseGearPosition() {
        var value: Short
        try {
            value = nextUint8Field(gearPositionConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            value = 0xFF.toShort() // Default value
        }
        gearPosition = value.toInt()
        if (value.toInt() == 0xFF) Log.e(
            TAG,
            "PduVehicleStatus.parseGearPosition -> ❌ERROR: Gear Position value " + value + " not supported"
        )
    }

    /**
     * Uses the same clamping scheme as parseWheelSpeed, with the bounds from throttlePositionConf.
     */
    private fun parseThrottlePosition() {
        try {
            throttlePosition = nextFloatField(throttlePositionConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            if (e.exceptionType === BitReader.BitReaderException.BitReaderExceptionType.FieldGreaterThanMax) {
                throttlePosition = throttlePositionConf.maxValue
                Log.e(
                    TAG,
                    "PduVehicleStatus.parseThrottlePosition -> ❌Exception: fieldGreaterThanMax $throttlePosition >  ${throttlePositionConf.maxValue}"
                )
            } else if (e.exceptionType === BitReader.BitReaderException.BitReaderExceptionType.FieldLowerThanMin) {
                throttlePosition = throttlePositionConf.minValue
                Log.e(
                    TAG,
                    "PduVehicleStatus.parseThrottlePosition -> ❌Exception: FieldLowerThanMin $throttlePosition <  ${throttlePositionConf.minValue}"
                )
            } else throttlePosition = 0.0f // Default value
        }
    }

    /**
     * Has no clamping and no fallback assignment. On any BitReaderException, batteryVoltage keeps
     * its 0.0f initializer and only the stack trace is printed. The info log runs only after a
     * successful read.
     */
    private fun parseBatteryVoltage() {
        try {
            batteryVoltage= nextFloatField(batteryVoltageConf)
            Log.i(TAG, "PduVehicleStatus.parseBatteryVoltage: $batteryVoltage")
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    override fun toString(): String {
        return ("PduVehicleStatus: {\n" +
            "\twheelSpeed: " + wheelSpeed + "\n" +
            "\tcommunicationError: " + communicationError + "\n" +
            "\tgearPosition: " + gearPosition + "\n" +
            "\tthrottlePosition: " + throttlePosition + "\n" +
            "\tbattery: " + batteryVoltage + "\n" +
            "}\n")
    }
}
