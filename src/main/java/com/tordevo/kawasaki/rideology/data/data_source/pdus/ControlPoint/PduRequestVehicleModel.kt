/*
 * Provides the two-byte REQUEST_VEHICLE_MODEL packet from a single shared object whose init runs
 * once, on first access. getPdu builds a fresh array on each call from the message type's raw
 * value and expected length.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType.MessageTypeEnum

internal object PduRequestVehicleModel :
    PduControlPoint(MessageType(MessageTypeEnum.REQUEST_VEHICLE_MODEL)) {

    private const val TAG = "PduRequestVehicleModel"

    init {
        Log.i(TAG, "PduRequestVehicleModel Constructor")
    }

    /**
     * Pdu command to call to trigger the REQUEST VEHICLE MODEL request.
     *
     * @return The pdu code
     */
    override fun getPdu(): ByteArray {
        Log.i(TAG, "PduRequestVehicleModel.getPdu")
        // A new array per call keeps the shared object free of packet state that callers could
        // change.
        val pdu = byteArrayOf(
            messageType.getMessageTypeEnumValue().rawValue.toByte(),
            messageType.expectedLength().toByte()
        )
        return pdu
    }
}
