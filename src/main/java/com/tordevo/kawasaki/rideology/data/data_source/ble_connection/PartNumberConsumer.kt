/*
 * Handles a part-number reply: it converts the reply to a vehicle model, records that model as
 * both the last paired and the currently connected vehicle, and only after that sets
 * BLEManager.state to CONNECTED.
 */
package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduPartNumberModel
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import io.reactivex.functions.Consumer

/**
 * Maps the received part number to a vehicle model
 * and marks the connection as connected.
 */
internal object PartNumberConsumer : Consumer<PduPartNumberModel> {

    @Throws(Exception::class)
    override fun accept(partNumber: PduPartNumberModel) {
        Log.i("BLEManager","Part Number: $partNumber")
        // The lookup uses the PDU's toString output, so the model match depends on that string's
        // format.
        VehicleModel.getModelFromPartNumber(partNumber.toString()).apply {
            VehicleModelDataSource.setLastVehicleModelPaired(this)
            VehicleModelDataSource.setCurrentConnectedVehicleModel(this)
            Log.i("BLEManager","setdevice CONNECTED")
            BLEManager.state.set(BLEConnectionState.CONNECTED)
        }


    }
}
