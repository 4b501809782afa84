/*
 * Loads every stored vehicle settings entry for one model from VehicleSettingsRepository and
 * returns the list, with a selected position, to a listener. A selectedPos of -1 means the last
 * position saved for that model is used; any other value is passed through unchanged.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetVehicleSettingsDBUseCase(model: VehicleModel,
                                  selectedPos: Int,
                                  listener: GetVehicleSettingsDBUseCaseListener,
                                  executor: AbstractExecutor):
                                  AbstractInteractor(executor) {

    companion object {
        private const val TAG = "GetVehicleSettingsDB_UC"
    }

    private val mModel = model
    private var mSelected = selectedPos
    private val mListener = listener

    override fun className(): String {
        return "GetGeneralSettingsDBUseCase"
    }

    override fun run() {
        Log.i(TAG, "run $mSelected")

        // Get the saved Vehicle Settings by model
        val allSettings = VehicleSettingsRepository.getVehicleSettingsFor(mModel)

        // Check if mSelected is valid
        if (mSelected == -1) {
            // The !! requires the repository to return a non-null value here, or run throws. This
            // lookup happens before the null check on allSettings, so it runs even when nothing is
            // found. A stored -1 passes through, so an input of -1 can still reach
            // onVehicleSettingsFound as -1.
            mSelected = VehicleSettingsRepository.getLastVehicleSettingsFileSelected(mModel)!!
            Log.i(TAG, "Update mSelected: $mSelected")
        }

        if (allSettings != null) {
            Log.i(TAG, " run settings found: $allSettings")

            mListener.onVehicleSettingsFound(allSettings, mSelected)
        }
        else
            mListener.onVehicleSettingsNotFound()
    }
}
