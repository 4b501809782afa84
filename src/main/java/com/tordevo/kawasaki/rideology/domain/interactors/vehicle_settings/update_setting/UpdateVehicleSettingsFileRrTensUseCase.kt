/*
 * Writes a new RrTens value for one vehicle model and header ID and tells a listener whether it
 * worked. run() passes the stored value to VehicleSettingsRepository, and its Boolean result
 * selects the callback. On success the listener gets back the same string that was requested, not
 * anything read back from storage.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateVehicleSettingsFileRrTensUseCase(newValue: String,
                                             private val mModel: VehicleModel,
                                             private val mHeaderID: Int,
                                             private val mListener: UpdateVehicleSettingsFileRrTensUseCaseListener,
                                             executor: AbstractExecutor) : AbstractInteractor(executor) {

    /**
     * Kept as a private val so run() sends one value to both the repository and the listener.
     */
    private val mNewValue: String = newValue

    companion object {
        private const val TAG: String = "UpdateVS_RrTens_UC"
    }

    override fun run() {
        Log.i(TAG, "run")

        // Failure carries no detail, so a listener cannot tell which input was rejected.
        if (VehicleSettingsRepository.updateVehicleSettingsRrTensIn(mModel, mHeaderID, mNewValue)) {
            Log.i(TAG, "RrTens updated")

            mListener.onVehicleSettingsRrTensUpdatedFor(mModel, mHeaderID, mNewValue)
        } else {
            Log.e(TAG, "Error: Check RidingLog Repository")

            mListener.onVehicleSettingsRrTensUpdatedFail()
        }
    }

    override fun className(): String {
        return TAG
    }
}
