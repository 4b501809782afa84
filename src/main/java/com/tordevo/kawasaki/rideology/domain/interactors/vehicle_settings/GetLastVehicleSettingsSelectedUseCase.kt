/*
 * Looks up, through VehicleSettingsRepository, the last selected vehicle settings position for one
 * model and reports it to a listener. The constructor only stores the model and listener. run, the
 * AbstractInteractor entry point, does a single repository read and calls exactly one of the two
 * callbacks.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetLastVehicleSettingsSelectedUseCase(model: VehicleModel,
                                  listener: GetLastVehicleSettingsSelectedUseCaseListener,
                                  executor: AbstractExecutor):
        AbstractInteractor(executor) {

    companion object {
        private const val TAG = "GetLastVSSelUseCase"
    }

    private val mModel = model
    private val mListener = listener

    override fun className(): String {
        return "SaveLastVehicleSettingsSelectedUseCase"
    }

    override fun run() {
        Log.i(TAG, "run")

        val lastSelectedPosition = VehicleSettingsRepository.getLastVehicleSettingsFileSelected(mModel)

        // Null and -1 both count as no selection, so a stored -1 reaches
        // onLastVehicleSettingsSelectedNotFound; 0 is a real position and is reported as found.
        if (lastSelectedPosition != null && lastSelectedPosition != -1)
            mListener.onLastVehicleSettingsSelectedFound(lastSelectedPosition)
        else
            mListener.onLastVehicleSettingsSelectedNotFound()
    }
}
