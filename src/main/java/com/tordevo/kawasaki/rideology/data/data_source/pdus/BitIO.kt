/*
 * Base for bit-level readers, tagged with a read or write direction. Its FieldConfig describes one
 * packed field: the bits to skip, the bits to read, a scale applied to the raw value, and the
 * field's bounds.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus

open class BitIO(val direction: BitIODirection) {

    enum class BitIODirection(val rawValue: Int) {
        READ(0), WRITE(1);

        override fun toString(): String {
            return when (this.rawValue) {
                READ.rawValue -> "Read"
                WRITE.rawValue -> "Write"
                else -> {
                    "Unknown"
                }
            }
        }
    }

    class FieldConfig(
            internal var bitsSize: Int,
            internal var bitsOffset: Int,
            var resolution: Float,
            var maxValue: Float,
            var minValue: Float
    ) {
        companion object {
            /**
             * Lets callers write FieldConfig(...) with UInt length and shift, which are converted
             * to Int.
             */
            operator fun invoke(length: UInt, shift: UInt, scale: Float, max: Float, min: Float) =
                FieldConfig(length.toInt(), shift.toInt(), scale, max, min)
        }

        // Total bits covered by the field, offset included
        fun getBitsSize(): Int = bitsSize + bitsOffset
    }

    companion object {
        var MAX_DATA_SIZE = 18
    }
}
