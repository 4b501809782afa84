/*
 * Applies a rider-mode change, made of a preset value and a rider value, to the settings stored
 * for one vehicle model and header ID, then reports the outcome through a listener. The
 * constructor captures all inputs, and run(), the AbstractInteractor override, hands them to
 * VehicleSettingsRepository. Whether a settings object comes back decides which of the two
 * callbacks fires.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateVehicleSettingsFileRiderModeUseCase(private var presetValue : String,
                                                private var riderValue : String,
                                                private val mModel: VehicleModel,
                                                private val mHeaderID: Int,
                                                private val mListener: UpdateVehicleSettingsFileRiderModeUseCaseListener,
                                                executor: AbstractExecutor) : AbstractInteractor(executor) {

    companion object {
        private const val TAG: String = "UpdateVS_RiderMode_UC"
    }

    override fun run() {
        Log.i(TAG, "run")

        // A null result counts as failure, and any non-null object is passed on as the updated
        // settings, so the listener here never receives null on success.
        val vsi: VehicleSettingsInterface? = VehicleSettingsRepository.updateVehicleSettingsRiderModeIn(mModel, mHeaderID, presetValue, riderValue)

        Log.i(TAG, "settings $vsi")

        if (vsi != null) {
            Log.i(TAG, "RiderMode updated")

            mListener.onVehicleSettingsRiderModeUpdatedFor(mModel, mHeaderID, vsi)
        } else {
            Log.e(TAG, "Error: Check RidingLog Repository")

            mListener.onVehicleSettingsRiderModeUpdatedFail()
        }
    }

    override fun className(): String {
        return TAG
    }
}
