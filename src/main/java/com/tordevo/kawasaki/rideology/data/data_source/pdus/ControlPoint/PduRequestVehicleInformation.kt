/*
 * Produces the two-byte REQUEST_VEHICLE_INFO packet on demand. getPdu builds a new array on every
 * call from the message type's raw value and expected length, so callers may change the returned
 * bytes freely and the class keeps no packet state.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType.MessageTypeEnum

internal class PduRequestVehicleInformation :
    PduControlPoint(MessageType(MessageTypeEnum.REQUEST_VEHICLE_INFO)) {

    companion object {

        private const val TAG = "PduRequestVehicleInf"

    }

    init {
        Log.i(TAG, "PduRequestVehicleInformation Constructor")
    }

    /**
     * Pdu command to call to trigger the REQUEST VEHICLE INFORMATION request.
     *
     * @return The pdu code
     */
    override fun getPdu(): ByteArray {
        // Logs on each call, not only at construction.
        Log.i(TAG, "PduRequestVehicleInformation.getPdu")
        val pdu = byteArrayOf(
            messageType.getMessageTypeEnumValue().rawValue.toByte(),
            messageType.expectedLength().toByte()
        )
        return pdu
    }
}
