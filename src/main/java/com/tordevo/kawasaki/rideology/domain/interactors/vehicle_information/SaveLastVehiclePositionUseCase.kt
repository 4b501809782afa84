/*
 * Stores a latitude and longitude as the last position for a vehicle model. The repository's
 * boolean result decides whether the listener hears success or failure.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.VehicleInformationRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class SaveLastVehiclePositionUseCase(
    private val mModel: VehicleModel,
    private val mLatitude: Double,
    private val mLongitude: Double,
    private val mListener: SaveLastVehiclePositionUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {
    companion object {
        private const val TAG = "SaveLastVehiclePos_UC"
    }

    override fun run() {
        Log.i(TAG, "run")
        // The coordinates are passed through as given, with no range check here. A false return
        // from the repository is the only failure path this use case reports.
        if (VehicleInformationRepository.saveVehicleLastPosition(mModel, mLatitude, mLongitude)) {
            Log.i(TAG, "Position Saved")
            mListener.onVehiclePositionSaveSuccess()
        } else {
            Log.e(TAG, "Position not saved")
            mListener.onVehiclePositionSaveFail()
        }
    }

    override fun className(): String {
        return TAG
    }
}
