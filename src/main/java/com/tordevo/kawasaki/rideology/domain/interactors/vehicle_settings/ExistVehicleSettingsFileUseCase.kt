/*
 * Asks the repository whether a settings record with the given id exists for the model, and calls
 * the listener's found or not-found callback. The found callback passes back the vs that was
 * supplied at construction, not the record that the repository returned.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class ExistVehicleSettingsFileUseCase(
    var model: VehicleModel,
    var id: Int,
    var vs: VehicleSettingsInterface,
    var listener: ExistVehicleSettingsFileUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    companion object {
        const val TAG = "ExistVehicleSettF_UC"
    }

    override fun run() {
        Log.i(TAG, "run")
        // Only null is checked here. The stored record is not compared with vs, so a found result
        // says nothing about whether their contents match.
        if (VehicleSettingsRepository.getVehicleSettingsFile(model, id)==null){
            Log.i(TAG, "fvs == null")
            listener.onVehicleSettingsFileNotFound(model)
        }else{
            Log.i(TAG, "fvs != null")
            listener.onVehicleSettingsFileFound(model, vs)
        }
    }

    override fun className() = "ExistVehicleSettingsFileUseCase"
}
