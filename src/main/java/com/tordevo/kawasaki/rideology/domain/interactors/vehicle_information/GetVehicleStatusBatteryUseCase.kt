/*
 * Fetches the stored vehicle status for the given model and passes it to the listener. If no
 * status exists, it signals that none was found.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.VehicleInformationRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetVehicleStatusBatteryUseCase(
    private val mModel: VehicleModel,
    private val mListener: GetVehicleStatusBatteryUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {
    companion object {
        private const val TAG = "GetVSBatteryUseCase"
    }

    override fun run() {
        Log.i(TAG, "run:1 get")
        // Null from the repository means no status is stored for this model. A non-null value is
        // handed to the listener unchanged, as the VehicleStatusInterface it was returned as.
        val status = VehicleInformationRepository.getVehicleStatus(mModel)
        Log.i(TAG, "run:2 validate")
        if (status != null) {
            Log.e(TAG, "run: for model= ${mModel.modelID} found")
            mListener.onUpdateVehicleStatusFound(status)
        } else {
            Log.i(TAG, "run: for model= ${mModel.modelID} not found")
            mListener.onVehicleStatusNotFound()
        }
    }

    override fun className(): String {
        return TAG
    }
}
