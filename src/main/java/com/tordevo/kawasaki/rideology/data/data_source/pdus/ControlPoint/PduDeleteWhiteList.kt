/*
 * Builds the two-byte control-point packet for DELETE_WHITE_LIST once, at construction. The init
 * block writes the message type's raw value and its expected length, and getPdu returns that same
 * array each time.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType

internal class PduDeleteWhiteList : PduControlPoint(MessageType(MessageType.MessageTypeEnum.DELETE_WHITE_LIST)) {

    /**
     * getPdu hands this one array to every caller, so any change a caller makes persists into
     * later calls.
     */
    private val mPdu: ByteArray = ByteArray(PDU_SIZE)

    /**
     * Pdu command to call to trigger the DELETE_WHITE_LIST request.
     *
     * @return The pdu code
     */

    override fun getPdu() = mPdu

    companion object {

        private const val TAG = "PduDeleteWhiteList"

        private const val PDU_SIZE = 2
    }

    init {
        Log.i(TAG, "init")
        mPdu[0] = messageType.getMessageTypeEnumValue().rawValue.toByte()
        mPdu[1] = messageType.expectedLength().toByte()
    }
}
