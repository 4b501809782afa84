/*
 * Reads a service-indicator message into three groups of maintenance settings, general service,
 * oil change and a rider-set interval, served through ServiceIndicatorInterface getters. The init
 * block tags the message type, then calls twelve parse methods in a fixed order with no offsets,
 * logging each result. Each group starts with a notify value: a failed read stores 0xFF, and any
 * 0xFF, read or stored, is logged as an error. Other fields keep their 0 default on a failed read,
 * and both year fields are stored as the raw value plus 2000.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.ServiceIndicatorInterface

/**
 * The constructor declares BitReaderException, but every parse method here catches it and
 * continues with a default value.
 */
class PduServiceIndicator @Throws(BitReader.BitReaderException::class) constructor(data: ByteArray) : PduDataSource(data), ServiceIndicatorInterface {
    //service
    private var khiServiceNotify = 0xFF
    /**
     * These fields start at 0 and stay 0 if their read fails; the getters give no other sign of
     * the failure.
     */
    private var serviceDay = 0
    private var serviceMonth = 0
    private var serviceYear = 0
    private var serviceDistance = 0
    //oil change
    private var oilChangeNotify = 0xFF
    private var oilChangeDay = 0
    private var oilChangeMonth = 0
    private var oilChangeYear = 0
    private var oilChangeDistance = 0
    //rider Setting service
    private var riderSettingNotify = 0xFF
    private var riderSettingDistance = 0

    companion object {
        private const val TAG = "PduServiceIndicator"

        // service
        private val khiServiceNotifyConf = BitIO.FieldConfig(2, 1, 1f, 3f, 1f)
        private val serviceDayConf = BitIO.FieldConfig(5, 0, 1f, 31f, 1f)
        private val serviceMonthConf = BitIO.FieldConfig(4, 4, 1f, 12f, 1f)
        private val serviceYearConf = BitIO.FieldConfig(7, 1, 1f, 127f,0f)
        private val serviceDistanceConf = BitIO.FieldConfig(20, 4, 1f,999999f, 0f)

        //oil change
        private val oilChangeNotifyConf = BitIO.FieldConfig(2, 1, 1f, 3f, 1f)
        private val oilChangeDayConf = BitIO.FieldConfig(5, 0, 1f, 31f, 1f)
        private val oilChangeMonthConf = BitIO.FieldConfig(4, 4, 1f, 12f, 1f)
        private val oilChangeYearConf = BitIO.FieldConfig(7, 1, 1f, 127f,0f)
        private val oilChangeDistanceConf = BitIO.FieldConfig(8, 0, 50f, 12000f, 0f)

        //rider service setting
        private val riderSettingNotifyConf = BitIO.FieldConfig(2, 1, 1f, 3f, 1f)
        private val riderSettingSpace = BitIO.FieldConfig(5, 0, 1f, 1f, 0f)
        private val riderSettingDistanceConf = BitIO.FieldConfig(8, 0, 50f, 12000f, 0f)
    }

    /**
     * The property initializers above run first, because Kotlin applies them and init blocks in
     * source order. Moving this block higher would let those defaults overwrite the parsed values.
     * The parse calls must keep this order, since a skipped or reordered call shifts every later
     * field.
     */
    init {
        messageType = MessageType(MessageType.MessageTypeEnum.SERVICE_INDICATOR)
        parseKhiServiceNotify()
        Log.i(TAG, "parseKhiServiceNotify: $khiServiceNotify")
        parseServiceDay()
        Log.i(TAG, "parseServiceDay: $serviceDay")
        parseServiceMonth()
        Log.i(TAG, "parseServiceMonth: $serviceMonth")
        parseServiceYear()
        Log.i(TAG, "parseServiceYear: $serviceYear")
        parseServiceDistance()
        Log.i(TAG, "parseServiceDistance: $serviceDistance")

        parseOilChangeNotify()
        Log.i(TAG, "parseOilChangeNotify: $oilChangeNotify")
        parseOilChangeDay()
        Log.i(TAG, "parseOilChangeDay: $oilChangeDay")
        parseOilChangeMonth()
        Log.i(TAG, "parseOilChangeMonth: $oilChangeMonth")
        parseOilChangeYear()
        Log.i(TAG, "parseOilChangeYear: $oilChangeYear")
        parseOilChangeDistance()
        Log.i(TAG, "parseOilChangeDistance: $oilChangeDistance")

        parseRiderSettingNotify()
        Log.i(TAG, "parseRiderSettingNotify: $riderSettingNotify")
        parseRiderSettingDistance()
        Log.i(TAG, "parseRiderSettingDistance: $riderSettingDistance")
    }

    override fun getServiceNotifyValue(): Int {
        return khiServiceNotify
    }

    override fun getServiceDayValue(): Int {
        return serviceDay
    }

    override fun getServiceMonthValue(): Int {
        return serviceMonth
    }

    override fun getServiceYearValue(): Int {
        return serviceYear
    }

    override fun getServiceDistanceValue(): Int {
        return serviceDistance
    }

    override fun getOilChangeNotifyValue(): Int {
        return oilChangeNotify
    }

    override fun getOilChangeDayValue(): Int {
        return oilChangeDay
    }

    override fun getOilChangeMonthValue(): Int {
        return oilChangeMonth
    }

    override fun getOilChangeYearValue(): Int {
        return oilChangeYear
    }

    override fun getOilChangeDistanceValue(): Int {
        return oilChangeDistance
    }

    override fun getRiderSettingNotifyValue(): Int {
        return riderSettingNotify
    }

    /**
     * Despite the getter's name, it reports the rider setting distance, not a notify value.
     */
    override fun getRiderSettingNotifyDistanceValue(): Int {
        return riderSettingDistance
    }

    /**
     * On a failed read the value falls back to 0xFF, and the check below then logs an error as
     * well, so a failure prints both a stack trace and an error line.
     */
    private fun parseKhiServiceNotify() {
        val value = try {
            nextUint8Field(khiServiceNotifyConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            0xFF
        }
        khiServiceNotify = value
        // The check catches both the fallback and a read that itself returns 0xFF. Any other value
        // is stored without a log.
        if (khiServiceNotify == 0xFF) {
            Log.e(
                TAG,
                "PduServiceIndicator" + " -> \u274cERROR: value " + value + " not supported"
            )
        }
    }

    private fun parseServiceDay() {
        try {
            serviceDay =nextUint8Field(serviceDayConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseServiceMonth() {
        try {
            serviceMonth =nextUint8Field(serviceMonthConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseServiceYear() {
        try {
            // The raw value is offset by 2000, for example raw 24 gives 2024. On a failed read the
            // field stays 0, not 2000.
            serviceYear =nextUint16Field(serviceYearConf) + 2000
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseServiceDistance() {
        try {
            serviceDistance =nextUint16Field(serviceDistanceConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseOilChangeNotify() {
        val value = try {
            nextUint8Field(oilChangeNotifyConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            0xFF
        }
        oilChangeNotify = value
        // The same 0xFF rule applies here as for the service notify value.
        if (oilChangeNotify == 0xFF) {
            Log.e(
                TAG, "PduServiceIndicator.parseOilChangeNotify" +
                        " -> \u274cERROR: oil notify value " + value + " not supported"
            )
        }
    }

    private fun parseOilChangeDay() {
        try {
            oilChangeDay = nextUint8Field(oilChangeDayConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseOilChangeMonth() {
        try {
            oilChangeMonth = nextUint8Field(oilChangeMonthConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseOilChangeYear() {
        try {
            // This follows the same offset as the service year: raw 5 gives 2005, and a failed
            // read leaves 0.
            oilChangeYear = nextUint16Field(oilChangeYearConf) + 2000
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseOilChangeDistance() {
        try {
            oilChangeDistance = nextUint16Field(oilChangeDistanceConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseRiderSettingNotify() {
        val value = try {
            nextUint8Field(riderSettingNotifyConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
            0xFF
        }
        riderSettingNotify = value
        // This is the same 0xFF check as the other two notify values.
        if (riderSettingNotify == 0xFF) {
            Log.e(
                TAG, "PduServiceIndicator.parseRiderSettingNotify" +
                        " -> \u274cERROR: rider setting value " + value + " not supported"
            )
        }
    }

    /**
     * The spacer read and the distance read share one try block. If the spacer read fails, the
     * distance read is skipped and riderSettingDistance stays 0.
     */
    private fun parseRiderSettingDistance() {
        try {
            // skip the spacer bits before the distance
            nextUint16Field(riderSettingSpace)
            riderSettingDistance =nextUint16Field(riderSettingDistanceConf)
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    /**
     * Notify values are printed as decimal integers, so a notify value that was never read
     * successfully shows as 255.
     */
    override fun toString(): String {
        return "PduServiceIndicator" + " : { \n" +
                "	khiServiceNotify: " + khiServiceNotify.toString() + "\n" +
                "	serviceDay: " + serviceDay + "\n" +
                "	serviceMonth: " + serviceMonth + "\n" +
                "	serviceYear: " + serviceYear + "\n" +
                "	serviceDistance: " + serviceDistance + "\n" +
                "	oilChangeNotify: " + oilChangeNotify.toString() + "\n" +
                "	oilChangeDay: " + oilChangeDay + "\n" +
                "	oilChangeMonth: " + oilChangeMonth + "\n" +
                "	oilChangeYear: " + oilChangeYear + "\n" +
                "	oilChangeDistance: " + oilChangeDistance + "\n" +
                "	riderSettingNotify: " + riderSettingNotify.toString() + "\n" +
                "	riderSettingDistance: " + riderSettingDistance + "\n" +
                "} \n"
    }

    /**
     * This always returns 0; nothing in this message supplies an ID.
     */
    override fun getIDValue(): Int {
        return 0
    }

}
