package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSourceHR

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader

/**
 * Base class of PDUs that contain data of High Resolution DataSource
 */
open class PduDataSourceHR(data: ByteArray) : BitReader(data) {
    /**
     * Starts as UNKNOWN; each subclass constructor replaces it before any field is parsed.
     */
    protected var messageType: MessageType = MessageType(MessageType.MessageTypeEnum.UNKNOWN)


    class MessageType {

        companion object {
            private const val TAG = "MessageTypeHR"
        }

        var messageTypeEnumValue: MessageTypeEnum

        constructor(value: MessageTypeEnum) {
            Log.i(TAG, "constructor: value= $value")
            this.messageTypeEnumValue = value
        }

        constructor(rawValue: Int) {
            Log.i(TAG, "constructor: rawValue = $rawValue")
            // Indexes by ordinal, not by rawValue: 0 gives RIDING_LOG_HR, 1 gives RIDING_LOG_MR
            // and 2 gives UNKNOWN. Any value outside 0..2, 0xFF included, throws
            // ArrayIndexOutOfBoundsException.
            this.messageTypeEnumValue = MessageTypeEnum.values()[rawValue]
        }

        /**
         * Values of the enum are the API specified values for the DataSources received from
         * LD. These values doesn't not match with the values that the processed Datasources have
         * for example RIDING_LOG_HR = 1 and RIDING_LOG_MR= 2
         */
        enum class MessageTypeEnum(val rawValue: Int) {
            RIDING_LOG_HR(0),
            RIDING_LOG_MR(1),
            UNKNOWN(0xFF);


            override fun toString(): String {
                Log.i(TAG, "toString: rawValue= $rawValue")
                return when(rawValue) {
                    0 -> "RIDING_LOG_HR"
                    1 -> "RIDING_LOG_MR"
                    else -> "UNKNOWN"
                }
            }

            companion object {
                /**
                 * Maps the processed values 1 and 2, not the enum's rawValue. An input of 0 and
                 * every other value give UNKNOWN.
                 */
                fun getMessageFromValue(rawValue: Int): MessageTypeEnum =
                    when (rawValue) {
                        1 -> RIDING_LOG_HR
                        2 -> RIDING_LOG_MR
                        else -> UNKNOWN
                    }
            }
        }

        fun expectedLength(): Int =
            when (messageTypeEnumValue) {
                MessageTypeEnum.RIDING_LOG_HR -> 16
                MessageTypeEnum.RIDING_LOG_MR -> 5
                MessageTypeEnum.UNKNOWN       -> 0
            }
    }
}
