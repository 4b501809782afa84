/*
 * Looks up the last stored position of a vehicle model in the vehicle information repository. Each
 * run reports the result through exactly one of two listener callbacks: coordinates when a
 * position exists, or a not-found signal otherwise.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.VehicleInformationRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetLastVehiclePositionUseCase(
    model: VehicleModel,
    listener: GetLastVehiclePositionUseCaseListener, executor: AbstractExecutor
) :
    AbstractInteractor(executor) {

    private val mModel: VehicleModel = model
    private val mListener: GetLastVehiclePositionUseCaseListener = listener

    companion object {
        private const val TAG = "GetLastVehiclePos_UC"
    }


    override fun run() {
        Log.i(TAG, "run")

        // A null result means no position is stored for this model.
        val position = VehicleInformationRepository.getVehicleLastPosition(mModel)

        if (position != null) {
            Log.i(TAG, "Position Found")
            // The pair's first element is passed as latitude and its second as longitude,
            // following the listener's parameter order.
            mListener.onLastVehiclePositionFound(position.first, position.second)
        } else {
            Log.e(TAG, "Position Not Found")
            mListener.onLastVehiclePositionNotFound()
        }
    }


    override fun className(): String = TAG
}
