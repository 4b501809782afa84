/*
 * Builds the two-byte RIDING_LOG_START packet once in init from the message type's raw value and
 * expected length. getPdu returns that stored array each time.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType.MessageTypeEnum

internal class PduRidingLogStart : PduControlPoint(MessageType(MessageTypeEnum.RIDING_LOG_START)) {

    /**
     * Every getPdu call on this instance shares this array, so changes a caller makes persist.
     */
    private val mPdu: ByteArray = ByteArray(PDU_SIZE)

    /**
     * Pdu command to call to trigger the RIDING_LOG_START request.
     *
     * @return The pdu code
     */

    override fun getPdu() = mPdu

    companion object {

        private const val TAG = "PduRidingLogStart"

        private const val PDU_SIZE = 2
    }

    init {
        Log.i(TAG, "init")
        mPdu[0] = messageType.getMessageTypeEnumValue().rawValue.toByte()
        mPdu[1] = messageType.expectedLength().toByte()
    }
}
