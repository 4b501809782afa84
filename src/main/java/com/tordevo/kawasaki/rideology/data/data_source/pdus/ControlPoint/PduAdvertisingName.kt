/*
 * Builds a 20-byte control-point PDU for an advertising name in its init block. Byte 0 is the
 * message type and byte 1 the expected length, which is 0x12 for this type. The UTF-8 name fills
 * bytes 2 onward, and getPdu returns that same array each time rather than a copy.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log

class PduAdvertisingName(advertisingName : String) : PduControlPoint(PduControlPoint.MessageType(PduControlPoint.MessageType.MessageTypeEnum.ADVERTISING_NAME)) {
    private var mAdvertisingName = advertisingName
    private val mPdu = ByteArray(PDU_SIZE)

    override fun getPdu(): ByteArray {
        Log.i(TAG, "getPdu : ${mPdu.contentToString()}")
        return mPdu
    }

    companion object {
        private const val TAG = "PduAdvertisingName"
        private const val ZERO = 0
        private const val ONE = 1
        private const val TWO = 2
        private const val PDU_SIZE = 20
        private const val MAX_NAME_LENGTH = 18
    }

    init {
        Log.i(TAG, "init")

        val descriptor: ByteArray = byteArrayOf(
            PduControlPoint.MessageType.MessageTypeEnum.ADVERTISING_NAME.rawValue.toByte(),    // Message type
            messageType.expectedLength().toByte()         // Length of message
        )
        // The cut counts UTF-16 chars, not bytes, so 18 chars of multi-byte text can still exceed
        // the 18 body bytes.
        if (mAdvertisingName.length > MAX_NAME_LENGTH) {
            mAdvertisingName = mAdvertisingName.substring(0, MAX_NAME_LENGTH)     // max name length
        }
        val body = mAdvertisingName.toByteArray(Charsets.UTF_8)
        mPdu[ZERO] = descriptor[ZERO]
        mPdu[ONE] = descriptor[ONE]

        body.indices.forEach { index ->
            // Multi-byte characters may not all fit into the PDU
            if (index + TWO < PDU_SIZE) {
                // Indices past 19 are skipped and unused bytes stay zero; a 5-byte name fills 2..6
                // and leaves 7..19 as 0.
                mPdu[index + TWO] = body[index]
                Log.i(TAG, "Adding to Body[${index + TWO}]: ${body[index]}")
            }
        }
    }
}
