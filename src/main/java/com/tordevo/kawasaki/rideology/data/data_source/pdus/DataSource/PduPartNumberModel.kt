/*
 * Turns a part-number message into a ten-character string. The constructor tags the message type,
 * then calls the ten digit parsers in a fixed order. Each parser reads one field through the
 * inherited nextUint8Field using an identical config with no offset, so which value a digit gets
 * depends only on where its call sits in that sequence. mergeDigits then appends the ten
 * characters to partNumber and logs them, and partNumberModel and toString both return that text.
 * A failed read is printed and swallowed, leaving that digit at its default NUL character, so the
 * result still has ten characters.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitIO
import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader

/**
 * The constructor is declared to throw BitReaderException, yet every digit read in this class
 * catches that exception itself and carries on.
 */
class PduPartNumberModel @Throws(BitReader.BitReaderException::class) constructor(data: ByteArray) : PduDataSource(data) {

    companion object {
        private const val TAG = "PduPartNumberModel"
        /**
         * All ten configs hold the same values, and each is used by exactly one parser, so editing
         * one changes how only that digit is read.
         */
        private val digit0x01Config = BitIO.FieldConfig(8, 0, 1f, 255f, 0f)
        private val digit0x02Config = BitIO.FieldConfig(8, 0, 1f, 255f, 0f)
        private val digit0x03Config = BitIO.FieldConfig(8, 0, 1f, 255f, 0f)
        private val digit0x04Config = BitIO.FieldConfig(8, 0, 1f, 255f, 0f)
        private val digit0x05Config = BitIO.FieldConfig(8, 0, 1f, 255f, 0f)
        private val digit0x06Config = BitIO.FieldConfig(8, 0, 1f, 255f, 0f)
        private val digit0x07Config = BitIO.FieldConfig(8, 0, 1f, 255f, 0f)
        private val digit0x08Config = BitIO.FieldConfig(8, 0, 1f, 255f, 0f)
        private val digit0x09Config = BitIO.FieldConfig(8, 0, 1f, 255f, 0f)
        private val digit0x0AConfig = BitIO.FieldConfig(8, 0, 1f, 255f, 0f)
    }

    /**
     * Each digit starts as the character with code 0 and keeps it if its read fails, so a failed
     * read shows up as an embedded NUL in the part number rather than as a shorter string.
     */
    private var digit0x01 = 0.toChar()
    private var digit0x02 = 0.toChar()
    private var digit0x03 = 0.toChar()
    private var digit0x04 = 0.toChar()
    private var digit0x05 = 0.toChar()
    private var digit0x06 = 0.toChar()
    private var digit0x07 = 0.toChar()
    private var digit0x08 = 0.toChar()
    private var digit0x09 = 0.toChar()
    private var digit0x0A = 0.toChar()
    /**
     * Filled exactly once, by mergeDigits during construction; a second call to mergeDigits would
     * append another copy of all ten characters. The getter below builds a new String from this
     * buffer on each access.
     */
    private val partNumber = StringBuffer()
    val partNumberModel: String
        get() = partNumber.toString()

    /**
     * messageType is set before any read. The ten parse calls must stay in this order because the
     * reads carry no offset, and mergeDigits must run last so that it sees every digit.
     */
    init {
        messageType = MessageType(MessageType.MessageTypeEnum.PART_NUMBER_MODEL)
        parseDigit0x01()
        parseDigit0x02()
        parseDigit0x03()
        parseDigit0x04()
        parseDigit0x05()
        parseDigit0x06()
        parseDigit0x07()
        parseDigit0x08()
        parseDigit0x09()
        parseDigit0x0A()
        mergeDigits()
    }

    private fun parseDigit0x01() {
        try {
            // The unsigned value becomes an Int and then a Char by code point, for example 0x41
            // gives 65, which gives 'A'.
            digit0x01 = nextUint8Field(digit0x01Config).toInt().toChar()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseDigit0x02() {
        try {
            digit0x02 = nextUint8Field(digit0x02Config).toInt().toChar()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseDigit0x03() {
        try {
            digit0x03 = nextUint8Field(digit0x03Config).toInt().toChar()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseDigit0x04() {
        try {
            digit0x04 = nextUint8Field(digit0x04Config).toInt().toChar()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseDigit0x05() {
        try {
            digit0x05 = nextUint8Field(digit0x05Config).toInt().toChar()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseDigit0x06() {
        try {
            digit0x06 = nextUint8Field(digit0x06Config).toInt().toChar()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseDigit0x07() {
        try {
            digit0x07 = nextUint8Field(digit0x07Config).toInt().toChar()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseDigit0x08() {
        try {
            digit0x08 = nextUint8Field(digit0x08Config).toInt().toChar()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseDigit0x09() {
        try {
            digit0x09 = nextUint8Field(digit0x09Config).toInt().toChar()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun parseDigit0x0A() {
        try {
            digit0x0A = nextUint8Field(digit0x0AConfig).toInt().toChar()
        } catch (e: BitReader.BitReaderException) {
            e.printStackTrace()
        }
    }

    private fun mergeDigits(){
        partNumber.append(digit0x01)
        partNumber.append(digit0x02)
        partNumber.append(digit0x03)
        partNumber.append(digit0x04)
        partNumber.append(digit0x05)
        partNumber.append(digit0x06)
        partNumber.append(digit0x07)
        partNumber.append(digit0x08)
        partNumber.append(digit0x09)
        partNumber.append(digit0x0A)

        // The whole string is logged at info level, including any NUL digits left by failed reads.
        Log.i(TAG, "Part number: $partNumber")
    }

    override fun toString(): String {
        return partNumberModel
    }
}
