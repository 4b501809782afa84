/*
 * Builds a 20-byte PDU carrying the bike settings file name. The init block copies the two-byte
 * descriptor (the message type, then a length that expectedLength gives as 0 here) and then writes
 * the UTF-8 name starting at index 1.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log

class PduBikeSettingsFileName(bikeName : String) : PduControlPoint(PduControlPoint.MessageType(PduControlPoint.MessageType.MessageTypeEnum.BIKE_SETTINGS_FILE_NAME)) {
    private var mBikeName = bikeName
    private val mPdu = ByteArray(PDU_SIZE)

    override fun getPdu(): ByteArray {
        Log.i(TAG, "getPdu")
        return mPdu
    }

    companion object {
        private const val TAG = "PduBikeSettingsFileName"
        private const val ZERO = 0
        private const val ONE = 1
        private const val TWO = 2
        private const val PDU_SIZE = 20
        private const val MAX_NAME_LENGTH = 18
    }

    init {
        Log.i(TAG, "init")
        val descriptor: ByteArray = byteArrayOf(
            PduControlPoint.MessageType.MessageTypeEnum.BIKE_SETTINGS_FILE_NAME.rawValue.toByte(),    // Message type
            messageType.expectedLength().toByte()         // Length of message
        )
        // Truncation is by chars, so the byte bound below is what finally caps the body at 19
        // bytes.
        if (mBikeName.length > MAX_NAME_LENGTH) {
            mBikeName = mBikeName.substring(0, MAX_NAME_LENGTH)     // max name length
        }
        val body = mBikeName.toByteArray(Charsets.UTF_8)
        descriptor.indices.forEach { index ->
            mPdu[index] = descriptor[index]
        }
        // The body starts right after the message type byte
        body.indices.forEach { index ->
            if (index + TWO - ONE < PDU_SIZE) {
                // index + TWO - ONE is index + 1, so a non-empty name overwrites the length byte;
                // an 18-byte name lands in 1..18 and byte 19 stays zero.
                mPdu[index + TWO - ONE] = body[index]
            }
        }
    }
}
