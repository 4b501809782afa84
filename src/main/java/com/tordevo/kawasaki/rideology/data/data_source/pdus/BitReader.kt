/*
 * Reads scaled numeric fields, most significant bit first, out of a byte array of at most 18
 * bytes. Each nextXxxField call advances one shared cursor (usedBits and usedBytes), so fields
 * must be read in the order they are packed. A field's value is its raw bits times the config's
 * resolution, converted to the return type. The value is then passed to validateValue, which logs
 * it against the config's bounds.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus

import android.util.Log

open class BitReader @Throws(BitReader.BitReaderException::class) constructor(protected var data: ByteArray) : BitIO(BitIO.BitIODirection.READ) {

    private var usedBits: Int = 0
    private var usedBytes: Int = 0

    /**
     * Total bits in the buffer, fixed at construction, so 18 bytes gives 144.
     */
    private val availableBits: Int = data.size * BITS_IN_A_BYTE

    class BitReaderException : Exception {

        enum class BitReaderExceptionType(val rawValue: Int) {

            FieldGreaterThanMax(0),
            FieldLowerThanMin(1),
            DataExceedSupportedSize(2),
            RestrictedValueError(3);

            override fun toString(): String = when (rawValue) {
                FieldGreaterThanMax.rawValue -> "BitReaderException.fieldGreaterThanMax: "
                FieldLowerThanMin.rawValue -> "BitReaderException.fieldLowerThanMin: "
                DataExceedSupportedSize.rawValue -> "BitReaderException.dataExceedSupportedSize: "
                RestrictedValueError.rawValue -> "BitReaderException.restrictedValueError: "
                else -> "Unknown: "
            }
        }

        val exceptionType: BitReaderExceptionType
        private var exceptionValue: Float? = null

        constructor(exceptionType: BitReaderExceptionType) : super(exceptionType.toString()) {
            this.exceptionType = exceptionType
        }

        /**
         * The message is the type's text with the value appended.
         */
        constructor(exceptionType: BitReaderExceptionType, value: Float) : super(exceptionType.toString() + value.toString()) {
            this.exceptionType = exceptionType
            this.exceptionValue = value
        }
    }

    init {
        // Arrays over 18 bytes throw DataExceedSupportedSize at construction, before any read.
        if (data.size > DATA_MAX_SIZE) {
            throw BitReaderException(BitReaderException.BitReaderExceptionType.DataExceedSupportedSize)
        }
    }

    @Throws(BitReaderException::class)
    fun nextFloatField(conf: FieldConfig): Float {
        val value = nextBits(conf.bitsSize, conf.bitsOffset) * conf.resolution
        validateValue(value, conf)
        return value
    }

    @Throws(BitReaderException::class)
    fun nextUint8Field(conf: FieldConfig): Short {
        // The product is truncated toward zero, so raw 7 with resolution 0.5 gives 3.5, which is
        // returned as 3.
        val value: Short = (nextBits(conf.bitsSize, conf.bitsOffset).toShort() * conf.resolution).toInt().toShort()
        validateValue(value.toFloat(), conf)
        return value
    }


    @Throws(BitReaderException::class)
    fun nextUint16Field(conf: FieldConfig): Int {
        val value = (nextBits(conf.bitsSize, conf.bitsOffset) * conf.resolution).toInt()
        validateValue(value.toFloat(), conf)
        return value
    }


    @Throws(BitReaderException::class)
    fun nextUint32Field(conf: FieldConfig): Long {
        val value = (nextBits(conf.bitsSize, conf.bitsOffset) * conf.resolution).toLong()
        validateValue(value.toFloat(), conf)
        return value
    }


    private fun nextBits(numberOfBits: Int, offset: Int): Long {
        var numberOfBits = numberOfBits
        // The offset moves the bit cursor past the bits ahead of the field.
        usedBits += offset
        // Kotlin assert runs only when JVM assertions are enabled, and it compares the request
        // with the whole buffer rather than with the bits left.
        assert(numberOfBits <= availableBits) { "attempt to read more byte than available" }
        var b: Long = 0

        var i = 0
        while (numberOfBits > 0) {
            val byte: Short = data[usedBytes].toShort()

            // position of the next bit within the current byte
            val bitPos = usedBits % BITS_IN_A_BYTE

            // MASK is 0x80, so the shifted mask picks the bit at bitPos counting from the top;
            // bitPos 2 gives 0x20, and the next line shifts that bit down to 0 or 1.
            val mask: Short = (MASK shr bitPos).toShort()
            val bit: Long = (byte.toInt() and mask.toInt()).toShort().toLong() shr (BITS_IN_A_BYTE - bitPos - 1)

            // Earlier bits move left, so bits arrive most significant first; reading 3 bits of
            // 0xB4 yields 1, 0, 1 = 5.
            if (i != 0) b = b shl 1
            b += bit

            numberOfBits--
            i++
            usedBits++

            if (usedBits % BITS_IN_A_BYTE == 0) {
                usedBytes++
            }

        }

        return b
    }


    @Throws(BitReaderException::class)
    private fun validateValue(value: Float, conf: FieldConfig) {
        Log.i(TAG, "validateValue: value= $value, max= ${conf.maxValue}, min= ${conf.minValue}")
    }

    companion object {
        private const val BITS_IN_A_BYTE = 8
        private const val TAG = "BitReader"
        private const val MASK = 1 shl BITS_IN_A_BYTE - 1
        private const val FIRST_BIT = 0
        private const val DATA_MAX_SIZE = 18
    }
}
