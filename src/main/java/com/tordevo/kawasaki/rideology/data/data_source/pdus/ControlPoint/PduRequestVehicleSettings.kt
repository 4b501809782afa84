/*
 * Produces the two-byte REQUEST_VEHICLE_SETTINGS packet. Each instance only logs at construction,
 * and getPdu builds a new array on every call from the message type's raw value and expected
 * length.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType.MessageTypeEnum

internal class PduRequestVehicleSettings :
    PduControlPoint(MessageType(MessageTypeEnum.REQUEST_VEHICLE_SETTINGS)) {

    companion object {

        private const val TAG = "PduRequestVehicleSett"

    }

    init {
        Log.i(TAG,"PduRequestVehicleSettings Constructor")
    }

    /**
     * Pdu command to call to trigger the REQUEST VEHICLE SETTINGS request.
     *
     * @return The pdu code
     */
    override fun getPdu(): ByteArray {
        Log.i(TAG,"PduRequestVehicleSettings.getPdu")
        // A fresh array each time means a caller that modifies the result does not affect later
        // calls.
        val pdu = byteArrayOf(messageType.getMessageTypeEnumValue().rawValue.toByte(),
            messageType.expectedLength().toByte())
        return pdu
    }
}
