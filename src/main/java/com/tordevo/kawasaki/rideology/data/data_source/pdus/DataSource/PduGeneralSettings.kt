/*
 * Decodes the ECU's general settings message into fifteen values: sync and notification modes,
 * date and clock formats, a stored date and time, display units, shift lamp and riding log
 * frequency. The init block calls one parser per field in a fixed order. Each parser passes its
 * companion FieldConfig to nextUint8Field, so the call order must match the field order in the
 * payload. A parser whose read throws catches the error and keeps the field's default. The getters
 * fulfil GeneralSettingsInterface and return the raw codes, except getYearValue, which adds the
 * base year.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.general_settings.GeneralSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface

/**
 * This class is used to decode the message received from the ECU containing the GENERAL SETTINGS
 * It is needed only 9 bytes
 */

class PduGeneralSettings @Throws(BitReader.BitReaderException::class) constructor(data: ByteArray) :
    PduDataSource(data), GeneralSettingsInterface {
    companion object {
        private const val TAG = "PduGeneralSettings"

        /**
         * The payload stores the year as an offset from this base. A raw year of 23 becomes 2023
         * in getYearValue.
         */
        private const val START_COUNTING_YEAR = 2000

        /**
         * Each FieldConfig is used only by its matching parser. The arguments are read by BitIO,
         * which defines their layout.
         */
        private val autosyncConf = BitIO.FieldConfig(2, 0, 1f, 2f, 1f)
        private val notiCallMailConf = BitIO.FieldConfig(2, 0, 1f, 3f, 0f)
        private val dateFormatConf = BitIO.FieldConfig(2, 0, 1f, 2f, 0f)
        private val clockFormatConf = BitIO.FieldConfig(2, 0, 1f, 1f, 0f)
        private val dayConf =
            BitIO.FieldConfig(5, 3, 1f, 31f, 1f)
        private val monthConf =
            BitIO.FieldConfig(4, 4, 1f, 12f, 1f)
        private val yearConf =
            BitIO.FieldConfig(7, 1, 1f, 127f, 0f)
        private val hourConf = BitIO.FieldConfig(
            5, 3,
            1f, 23f, 0f
        )
        private val minuteConf =
            BitIO.FieldConfig(6, 2, 1f, 60f, 0f)
        private val unitDistanceAndSpeedConf = BitIO.FieldConfig(1, 3, 1f, 1f, 0f)
        private val unitMileageConf = BitIO.FieldConfig(2, 0, 1f, 3f, 0f)
        private val unitTemperatureConf = BitIO.FieldConfig(1, 0, 1f, 1f, 0f)
        private val unitTirePressureConf = BitIO.FieldConfig(1, 0, 1f, 1f, 0f)

        private val shiftLampConf =
            BitIO.FieldConfig(7, 1, 1f, 46f, 1f)


        /**
         * Used by the last parser in init, so this field must stay last in the read order.
         */
        private val frequencyRidingLogConf = BitIO.FieldConfig(4, 0, 1f, 4f, 0f)
    }

    /**
     * Coded fields start at 0xFF and keep that value if their read fails, because each parser
     * swallows the exception.
     */
    private var autosync: Int = 0xFF
    private var notifyCalMail: Int = 0xFF
    private var dateFormat: Int = 0xFF
    private var clockFormat: Int = 0xFF
    /**
     * Date and time fields start at 0 instead and keep 0 on a failed read.
     */
    private var day: Int = 0
    private var month: Int = 0
    private var year: Int = 0
    private var hour: Int = 0
    private var minute: Int = 0
    private var unitDistanceAndSpeed: Int = 0xFF
    private var unitMileage: Int = 0xFF
    private var unitTemperature: Int = 0xFF
    private var unitTirePressure: Int = 0xFF
    private var shiftLamp: Int = 0xFF
    private var frequencyRidingLog: Int = 0xFF


    /**
     * This overwrites the UNKNOWN type that PduDataSource's init set, since the superclass init
     * always runs first. The parse calls below must follow the payload's field order.
     */
    init {
        Log.i(TAG, "init")
        messageType =
            MessageType(MessageType.MessageTypeEnum.GENERAL_SETTINGS)
        parseAutosync()
        parseNotifyCallMail()
        parseDateFormat()
        parseClockFormat()
        parseDay()
        parseMonth()
        parseYear()
        parseHour()
        parseMinute()
        parseUnitDistanceAndSpeed()
        parseUnitMileage()
        parseUnitTemperature()
        parseUnitTirePressure()
        parseShiftLamp()
        parseFrequencyRiddingLog()
    }

    /**
     * A BitReaderException here is printed and not rethrown, so a short payload still builds an
     * object with defaults in the unread fields.
     */
    private fun parseAutosync() {
        try {
            autosync = this.nextUint8Field(autosyncConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    /**
     * Same pattern as parseAutosync: on failure notifyCalMail stays 0xFF.
     */
    private fun parseNotifyCallMail() {
        try {
            notifyCalMail = this.nextUint8Field(notiCallMailConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    private fun parseDateFormat() {
        try {
            dateFormat = this.nextUint8Field(dateFormatConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    private fun parseClockFormat() {
        try {
            clockFormat = this.nextUint8Field(clockFormatConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    /**
     * On failure day stays 0, which callers get back unchanged from getDayValue.
     */
    private fun parseDay() {
        try {
            day = this.nextUint8Field(dayConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    private fun parseMonth() {
        try {
            month = this.nextUint8Field(monthConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    /**
     * Stores the raw offset; the base year is added only in getYearValue and toString.
     */
    private fun parseYear() {
        try {
            year = this.nextUint8Field(yearConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    private fun parseHour() {
        try {
            hour = this.nextUint8Field(hourConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    /**
     * On failure minute stays 0.
     */
    private fun parseMinute() {
        try {
            minute = this.nextUint8Field(minuteConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    private fun parseUnitDistanceAndSpeed() {
        try {
            unitDistanceAndSpeed = this.nextUint8Field(unitDistanceAndSpeedConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    private fun parseUnitMileage() {
        try {
            unitMileage = this.nextUint8Field(unitMileageConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    private fun parseUnitTemperature() {
        try {
            unitTemperature = this.nextUint8Field(unitTemperatureConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    private fun parseUnitTirePressure() {
        try {
            unitTirePressure = this.nextUint8Field(unitTirePressureConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    private fun parseShiftLamp() {
        try {
            shiftLamp = this.nextUint8Field(shiftLampConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    /**
     * Last read in init. Its name differs in spelling from the field it fills.
     */
    private fun parseFrequencyRiddingLog() {
        try {
            frequencyRidingLog = this.nextUint8Field(frequencyRidingLogConf).toInt()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }

    }

    /**
     * This message carries no ID field, so the interface value is always null here.
     */
    override fun getIDValue(): Int? {
        return null
    }

    /**
     * Returns the raw code. GeneralSettings.autosyncText turns it into text, as toString does.
     */
    override fun getAutosyncValue(): Int {
        return autosync
    }

    override fun getNotifyCallAndMailValue(): Int {
        return notifyCalMail
    }

    override fun getDateFormatValue(): Int {
        return dateFormat
    }

    override fun getClockFormatValue(): Int {
        return clockFormat
    }

    override fun getDayValue(): Int {
        return day
    }

    override fun getMonthValue(): Int {
        return month
    }

    /**
     * Applies the year base, so a failed read still reports 2000 instead of 0.
     */
    override fun getYearValue(): Int {
        return year + START_COUNTING_YEAR
    }

    override fun getHourValue(): Int {
        return hour
    }

    override fun getMinuteValue(): Int {
        return minute
    }

    override fun getUnitDistanceAndSpeedValue(): Int {
        return unitDistanceAndSpeed
    }

    /**
     * Returns the raw mileage unit code. The interface spells the method name this way.
     */
    override fun getUnitMilegeValue(): Int {
        return unitMileage
    }

    override fun getUnitTemperatureValue(): Int {
        return unitTemperature
    }

    override fun getUnitPressureValue(): Int {
        return unitTirePressure
    }

    override fun getShiftLampValue(): Int {
        return shiftLamp
    }

    override fun getFrequencyRidingLogValue(): Int {
        return frequencyRidingLog
    }


    /**
     * Coded fields go through GeneralSettings text helpers. Date and time print raw, except year,
     * which uses getYearValue so the base is included.
     */
    override fun toString(): String {
        return "PduGeneralSettings: { \n" +
                "\tautosync: " + GeneralSettings.autosyncText(autosync) + "\n" +
                "\tnotifyCall&Mail: " + GeneralSettings.notifyText(notifyCalMail) + "\n" +
                "\tdateFormat: " + GeneralSettings.dateFormatText(dateFormat) + "\n" +
                "\tclockFormat: " + GeneralSettings.clockFormatText(clockFormat) + "\n" +
                "\tday: $day\n\tmonth: $month\n\tyear: ${getYearValue()}\n\thour: $hour\n\tminute: $minute\n" +
                "\tunitDistanceAndSpeed: " + GeneralSettings.unitDistanceAndSpeedText(unitDistanceAndSpeed) + "\n" +
                "\tunitMileage: " + GeneralSettings.unitMileageText(unitMileage) + "\n" +
                "\tunitTemperature: " + GeneralSettings.unitTemperatureText(unitTemperature) + "\n" +
                "\tunitTirePressure: " + GeneralSettings.unitPressureText(unitTirePressure) + "\n" +
                "\tshiftLamp: " + GeneralSettings.shiftModeText(shiftLamp) + "\n" +
                "\tfrequencyRidingLog: " + GeneralSettings.frequencyText(frequencyRidingLog) + "\n" +
                "\t} \n"
    }
}
