/*
 * Hands the vehicle model of the current connection to a listener, and runs as an interactor on
 * the given executor. run reads the state directly from BLEManager rather than from the
 * repository. It asks VehicleModelDataSource for the model only when that state is CONNECTED.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState

class GetVehicleModelPduUseCase(
    private val mListener: GetVehicleModelPduUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {
    override fun run() {
        Log.i(TAG, "run")
        val connectionState: BLEConnectionState = BLEManager.getState().get()
        if (connectionState == BLEConnectionState.CONNECTED) {
            Log.i(TAG, "run: BLE Manager Connected")
            val vehicleModel: VehicleModel? = VehicleModelDataSource.getCurrentVehicleModelConnected()
            // When the state is connected but no model is available, neither callback fires, so
            // the listener hears nothing.
            if (vehicleModel != null) {
                mListener.onVehicleModelReceived(vehicleModel)
            }
        } else {
            mListener.onVehicleModelNotReceived()
        }
    }

    override fun className(): String {
        return TAG
    }

    companion object {
        private val TAG = "GetVehicleModelPduUseCase"
    }

}
