/*
 * Gets vehicle information in one of two ways, depending on the BLE connection state. While
 * connected, it asks the repository to request fresh information and makes no listener call
 * itself. Otherwise, it reads the stored information for the model and reports it, or reports that
 * nothing was found, through one of two listener callbacks.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.VehicleInformationRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState

class GetVehicleInfoClusterUseCase(
    model: VehicleModel,
    listener: GetVehicleInfoClusterUseCaseListener,
    executor: AbstractExecutor
) :
    AbstractInteractor(executor) {

    private val mModel: VehicleModel = model
    private val mListener: GetVehicleInfoClusterUseCaseListener = listener

    companion object {
        private const val TAG = "GetVehicleInfoUseCase"
    }


    override fun run() {


        Log.i(TAG, "run")

        // Only the CONNECTED state takes the request path. Every other state falls back to the
        // stored lookup.
        if (BLEManagerDataRepository.connectionState == BLEConnectionState.CONNECTED) {
            Log.i(
                TAG,
                "run: BLE Manager Connected"
            )

            // This branch calls no listener method, so the caller gets no found or not-found
            // callback from this use case while connected.
            VehicleInformationRepository.requestVehicleInformation()

        } else {
            // The message says "DB Manager Connected", but this is simply the branch taken
            // whenever BLE is not in the CONNECTED state.
            Log.i(
                TAG,
                "run: DB Manager Connected"
            )
            val vehicleInfo =
                VehicleInformationRepository.getVehicleInformationFor(mModel)
            // Same lookup as GetVehicleInfoDataBaseUseCase, but the results go to the
            // Cluster-named callbacks.
            if (vehicleInfo != null) {
                mListener.onVehicleInfoFoundFromCluster(vehicleInfo)

            } else {
                mListener.onVehicleInfoNotFoundFromCluster()

            }
        }


    }


    override fun className(): String = TAG
}
