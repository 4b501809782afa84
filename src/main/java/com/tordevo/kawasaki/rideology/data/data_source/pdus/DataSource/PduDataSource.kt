/*
 * Base for every decoded ECU message: it hands the raw bytes to BitReader and holds the message's
 * type. MessageType maps a raw type number to MessageTypeEnum and gives the payload length
 * expected for each type. Subclasses call this constructor first. Their own init blocks run after
 * this class's init, so they replace the UNKNOWN type set here with their own.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource

import com.tordevo.kawasaki.rideology.data.data_source.pdus.BitReader

/**
 * The BitReaderException named here comes from the BitReader constructor. Each subclass repeats it
 * because its constructor delegates here.
 */
open class PduDataSource @Throws(BitReader.BitReaderException::class) constructor(data: ByteArray) : BitReader(data) {
    /**
     * Holds UNKNOWN until a subclass init assigns its own type. Protected so subclasses can set
     * it.
     */
    protected var messageType: MessageType
    private var messageLength: Int = 0
    private var messageData: IntArray? = null


    class MessageType {
        enum class MessageTypeEnum(val rawValue: Int) {
            ERROR(0), CONFIRMATION(1), VEHICLE_INFORMATION(2), RIDING_LOG(3), VEHICLE_STATUS(4), VEHICLE_SETTINGS(
                5
            ),
            GENERAL_SETTINGS(6), SERVICE_INDICATOR(7), PART_NUMBER_MODEL(8), COMMERCIAL_NAME_MODEL(9), DIAGNOSIS_CODE(
                10
            ),
            VEHICLE_INFORMATION_8202(18),
            UNKNOWN(0xFF),
        }

        /**
         * Linear search over the enum, stopping at the first match. Example: 18 gives
         * VEHICLE_INFORMATION_8202, and 11, which no entry uses, stays UNKNOWN.
         */
        constructor(rawValue: Int) {
            this.messageTypeEnumValue = MessageTypeEnum.UNKNOWN
            for (mte in MessageTypeEnum.values()) {
                if (mte.rawValue == rawValue) {
                    messageTypeEnumValue = mte
                    break
                }
            }
        }

        constructor(value: MessageTypeEnum) {
            messageTypeEnumValue = value
        }


        /**
         * Starts at 12 and keeps it for RIDING_LOG and SERVICE_INDICATOR. UNKNOWN gives 0 and
         * every other type has its own value, so VEHICLE_STATUS gives 4.
         */
        fun expectedLength(): Int {
            var expectedLength = 12
            when (this.messageTypeEnumValue) {
                MessageTypeEnum.RIDING_LOG -> {}
                MessageTypeEnum.CONFIRMATION, MessageTypeEnum.ERROR, MessageTypeEnum.DIAGNOSIS_CODE -> expectedLength =
                    1
                MessageTypeEnum.VEHICLE_INFORMATION, MessageTypeEnum.COMMERCIAL_NAME_MODEL, MessageTypeEnum.VEHICLE_INFORMATION_8202 -> expectedLength =
                    18
                MessageTypeEnum.VEHICLE_STATUS -> expectedLength = 4
                MessageTypeEnum.VEHICLE_SETTINGS -> expectedLength = 7
                MessageTypeEnum.GENERAL_SETTINGS -> expectedLength = 9
                MessageTypeEnum.SERVICE_INDICATOR -> {}
                MessageTypeEnum.PART_NUMBER_MODEL -> expectedLength = 10
                MessageTypeEnum.UNKNOWN -> expectedLength = 0
            }
            return expectedLength
        }

        /**
         * MessageType has no primary constructor, so this initializer runs before either
         * constructor body, and each body then overwrites it.
         */
        var messageTypeEnumValue = MessageTypeEnum.UNKNOWN
    }

    init {
        messageType = MessageType(MessageType.MessageTypeEnum.UNKNOWN)
    }

    /**
     * Pairs a type with decoded data. As an inner class it needs an enclosing PduDataSource, and
     * both fields stay null until assigned.
     */
    inner class DataSourcePacket {
        var id: MessageType? = null
        var data: IntArray? = null
    }
}
