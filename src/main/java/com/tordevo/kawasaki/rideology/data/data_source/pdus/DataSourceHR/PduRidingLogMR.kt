/*
 * Decodes one mid-resolution riding-log packet into brake pressure and front and rear suspension
 * stroke, and exposes them through the RidingLogMrInterface getters. The constructor sets the
 * message type, records the local arrival time, and then runs three parse steps against the shared
 * inherited reader. Each step catches BitReaderException, prints it, and leaves its value at 0.0.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSourceHR

import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogMrInterface

import kotlin.math.roundToInt

/**
 * Class used to read Middle Resolution DataSource (riding log MR)
 */
class PduRidingLogMR: PduDataSourceHR, RidingLogMrInterface {

    private var arrivingTime: Long = 0
    private var brakePressure: Float = 0.0f
    private var suspensionStrokeFr: Float = 0.0f
    private var suspensionStrokeRr: Float = 0.0f

    private var isPaused = false

    constructor(data: ByteArray): super(data) {

        // With this type set, messageType.expectedLength() returns 5.
        messageType = MessageType(MessageType.MessageTypeEnum.RIDING_LOG_MR)
        storeArrivingTime()
        parseBrakePressure()
        // Rear is requested before front, the reverse of the declaration order; the call order,
        // not the declarations, decides which field each step reads.
        parseSuspensionStrokeRr()
        parseSuspensionStrokeFr()
    }

    override fun toString(): String =
        "PduRidingLogMR : { \n" +
                "\t" +
                "brakePressure: $brakePressure\n" +
                "\tsuspensionStrokeRr: $suspensionStrokeRr\n" +
                "\tsuspensionStrokeFr: $suspensionStrokeFr\n" +
                "\t} \n"

    override fun getArrivingTimeValue(): Long { return arrivingTime }
    override fun getBreakPressureValue(): Float { return brakePressure }
    override fun getRrSuspensionStrokeValue(): Float { return suspensionStrokeRr }
    override fun getFrSuspensionStrokeValue(): Float { return suspensionStrokeFr }
    override fun getIsPaused(): Boolean { return isPaused }


    private fun storeArrivingTime () {arrivingTime = System.currentTimeMillis() }

    private fun parseBrakePressure() {
        try {
            // The value is rounded to a whole number; for example, a read of 12.6 is stored as
            // 13.0.
            this.brakePressure = this.nextFloatField(brakePressureConf).roundToInt().toFloat()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }
    private fun parseSuspensionStrokeRr () {
        try {
            suspensionStrokeRr = this.nextFloatField(suspensionStrokeRrConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseSuspensionStrokeFr () {
        try {
            suspensionStrokeFr = this.nextFloatField(suspensionStrokeFrConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * 9 + 7 = 16, the same split as acceleration in the HR PDU.
         */
        private val brakePressureConf = BitIO.FieldConfig(
            length = 9u,
            shift  = 7u,
            scale  = 1 / 5.12F,
            max    = 50F,
            min    = 0F
        )
        /**
         * 65536 × (1/64) = 1024, which matches the span from min -512 to about max 511.98; the
         * front stroke uses identical settings.
         */
        private val suspensionStrokeRrConf = BitIO.FieldConfig(
            length = 16u,
            shift  = 0u,
            scale  = 1 / 64F,
            max    = 511.98F,
            min    = -512F
        )
        private val suspensionStrokeFrConf = BitIO.FieldConfig(
            length = 16u,
            shift  = 0u,
            scale  = 1 / 64F,
            max    = 511.98F,
            min    = -512F
        )
    }
}
