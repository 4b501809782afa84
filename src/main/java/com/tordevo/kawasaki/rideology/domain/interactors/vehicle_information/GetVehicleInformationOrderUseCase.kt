/*
 * Looks up the saved order of vehicle information features for one model and hands the map to the
 * listener. If the map is empty, it reports that no order was found instead.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.VehicleInformationRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetVehicleInformationOrderUseCase(
    private val mModel: VehicleModel,
    private val mListener: GetVehicleInformationOrderUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {
    companion object {
        private const val TAG = "GetVIOrderUseCase"
    }

    override fun run() {
        Log.i(TAG, "run")
        val order = VehicleInformationRepository.getVehicleInformationFeaturesOrderFor(mModel)
        // Only the size is checked. One entry is enough for the map to count as found, and its
        // contents are passed on as returned.
        if (order.size != 0) {
            mListener.onVehicleInformationFeatureOrderFoundFor(mModel, order)
        } else {
            mListener.onVehicleInformationFeatureOrderNotFound()
        }
    }

    override fun className(): String {
        return TAG
    }
}
