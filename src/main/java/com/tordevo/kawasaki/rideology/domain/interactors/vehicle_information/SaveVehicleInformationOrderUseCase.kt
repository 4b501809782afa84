/*
 * Saves a new feature order for a vehicle model through the repository. The boolean result maps to
 * the success or failure callback on the listener. The order object is passed through unchanged,
 * so any validation happens in the repository.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.VehicleInformationFeaturesOrder
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.VehicleInformationRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class SaveVehicleInformationOrderUseCase(
    private val mModel: VehicleModel,
    private val mFeaturesOrder: VehicleInformationFeaturesOrder,
    private val mListener: SaveLastVehicleInformationOrderUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {
    companion object {
        private const val TAG = "SaveVehicleInfoOrder_UC"
    }

    override fun run() {
        Log.i(TAG, "run")
        // The listener gets exactly one callback per run, chosen only by this return value: true
        // reports success and false reports failure.
        if (VehicleInformationRepository.updateVehicleInformationFeaturesOrderFor(mModel, mFeaturesOrder)) {
            Log.i(TAG, "Vehicle Information order saved")
            mListener.onVehicleInfoOrderSaveSuccess()
        } else {
            Log.e(TAG, "Order not saved")
            mListener.onVehicleInfoOrderSaveFail()
        }
    }

    override fun className(): String {
        return TAG
    }
}
