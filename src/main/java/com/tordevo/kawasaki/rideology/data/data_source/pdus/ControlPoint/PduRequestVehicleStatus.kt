/*
 * Produces the two-byte REQUEST_VEHICLE_STATUS packet. Each instance only logs at construction,
 * and getPdu builds a new array on every call from the message type's raw value and expected
 * length.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType.MessageTypeEnum

internal class PduRequestVehicleStatus :
    PduControlPoint(MessageType(MessageTypeEnum.REQUEST_VEHICLE_STATUS)) {

    companion object {

        private const val TAG = "PduRequestVehicleStat"

    }

    init {
        Log.i(TAG, "PduRequestVehicleStatus Constructor")
    }

    /**
     * Pdu command to call to trigger the REQUEST VEHICLE STATUS request.
     *
     * @return The pdu code
     */
    override fun getPdu(): ByteArray {
        Log.i(TAG,"PduRequestVehicleStatus.getPdu")
        // A fresh array each time means a caller that modifies the result does not affect later
        // calls.
        val pdu = byteArrayOf(
            messageType.getMessageTypeEnumValue().rawValue.toByte(),
            messageType.expectedLength().toByte()
        )
        return pdu
    }
}
