/*
 * Builds a PHONE_NAME packet whose size follows the device name. Init joins Build.MANUFACTURER and
 * Build.MODEL as manufacturer-model, then writes the message type's raw value, the name length and
 * one byte per character. getPdu returns that array.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.os.Build
import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType.MessageTypeEnum

internal class PduPhoneName : PduControlPoint(MessageType(MessageTypeEnum.PHONE_NAME)) {

    private val mPdu: ByteArray
    private var mDeviceModel = Build.MODEL
    private var mDeviceName = Build.MANUFACTURER
    private var mPhoneName: String? = null

    /**
     * Pdu command to call to trigger the PHONE_NAME request.
     *
     * @return The pdu code
     */

    override fun getPdu() = mPdu

    companion object {

        private const val TAG = "PduPhoneName"

        private const val ONE = 1
        private const val ZERO = 0
        private const val HEADER_SIZE = 2
    }

    init {
        Log.i(TAG, "init")
        mPhoneName = String.format("%s-%s", mDeviceName, mDeviceModel)
        val length: Int = mPhoneName!!.length
        // Two header bytes plus the name. Byte 1 holds the actual name length, not
        // messageType.expectedLength().
        mPdu = ByteArray(HEADER_SIZE + length)
        mPdu[ZERO] = messageType.getMessageTypeEnumValue().rawValue.toByte()
        mPdu[ONE] = length.toByte()
        for (i in 0 until length) {
            // Each char keeps only its low eight bits, so non-ASCII characters are altered.
            mPdu[i + HEADER_SIZE] = mPhoneName!![i].code.toByte()
        }
    }
}
