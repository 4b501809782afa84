/*
 * Reads the stored vehicle information for a model from the vehicle information repository and
 * reports it to the listener. The BLE connection state is not checked. Each run ends in exactly
 * one callback: found with the information, or not found when the repository returns null. The
 * model ID is logged in both cases.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.VehicleInformationRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetVehicleInfoDataBaseUseCase(
    model: VehicleModel,
    listener: GetVehicleInfoDataBaseUseCaseListener,
    executor: AbstractExecutor
) :
    AbstractInteractor(executor) {

    private val mModel: VehicleModel = model
    private val mListener: GetVehicleInfoDataBaseUseCaseListener = listener

    companion object {
        private const val TAG = "GetVehicleInfoDBUseCase"
    }


    override fun run() {


        Log.i(TAG, "run:1 get")
        // Called on every run regardless of connection state, unlike the Cluster variant, which
        // only reads the store when not connected.
        val vehicleInfo = VehicleInformationRepository.getVehicleInformationFor(mModel)

        Log.i(TAG, "run:2 validate")
        // Null is the only failure case. A non-null result is passed straight to
        // onVehicleInfoFound.
        if(vehicleInfo != null) {
            Log.i(TAG, "run: for model= ${mModel.modelID}  found")
            mListener.onVehicleInfoFound(vehicleInfo)
        } else {
            Log.e(TAG, "run: for model= ${mModel.modelID} not found")
            mListener.onVehicleInfoNotFound()
        }
    }


    override fun className(): String = TAG
}
