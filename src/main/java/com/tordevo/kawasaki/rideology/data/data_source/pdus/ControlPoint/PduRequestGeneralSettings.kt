/*
 * Builds the two-byte REQUEST_GENERAL_SETTINGS packet once in init from the message type's raw
 * value and expected length. getPdu returns that same array on every call.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType.MessageTypeEnum

internal class PduRequestGeneralSettings :
    PduControlPoint(MessageType(MessageTypeEnum.REQUEST_GENERAL_SETTINGS)) {

    /**
     * There is one array per instance, so edits a caller makes through getPdu show up in later
     * calls.
     */
    private val mPdu: ByteArray = ByteArray(PDU_SIZE)

    /**
     * Pdu command to call to trigger the REQUEST GENERAL SETTINGS request.
     *
     * @return The pdu code
     */

    override fun getPdu() = mPdu

    companion object {

        private const val TAG = "PduRequestGralSettings"

        private const val PDU_SIZE = 2
    }

    init {
        Log.i(TAG, "init")
        mPdu[0] = messageType.getMessageTypeEnumValue().rawValue.toByte()
        mPdu[1] = messageType.expectedLength().toByte()
    }
}
