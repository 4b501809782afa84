/*
 * Creates default settings for a model, but only when no settings file exists yet for the given
 * id. run starts an existence check that reports back through this object's own callbacks. If a
 * file is found, the flow ends in the failure callback. If none is found, a database update runs
 * with the default values, and that update's callbacks decide whether the listener hears success
 * or failure.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettings
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class CreateDefaultVehicleSettingsUseCase(
    var model: VehicleModel, var id: Int, var vs: VehicleSettingsInterface,
    var listener: CreateDefaultVehicleSettingsUseCaseListener,
    var executor: AbstractExecutor
) : AbstractInteractor(executor), ExistVehicleSettingsFileUseCaseListener,
        UpdateVehicleSettingsDBUseCaseListener {

    companion object {
        private const val TAG = "CreateDefaultVehicleSe"
    }

    /**
     * This is built once, at construction, with this object as its listener, so the check's answer
     * arrives in onVehicleSettingsFileFound or onVehicleSettingsFileNotFound.
     */
    private val useCaseExist = ExistVehicleSettingsFileUseCase(model, id, vs, this, executor)

    override fun run() {
        Log.i(TAG, "run")
        useCaseExist.execute()
    }

    override fun className(): String = TAG

    override fun onVehicleSettingsFileFound(model: VehicleModel, vs: VehicleSettingsInterface) {
        Log.i(TAG, "onVehicleSettingsFileFound: model= ${model.commercialName}")
        listener.onInitialDefaultVehicleSettingsCreationFails()
    }

    override fun onVehicleSettingsFileNotFound(model: VehicleModel) {
        Log.i(TAG, "onVehicleSettingsFileNotFound: model= ${model.commercialName}")
        UpdateVehicleSettingsDBUseCase(
            getDefaultVehicleSettings(),
            model, this, executor
        ).execute()
    }

    override fun onDefaultVehicleSettingsFileCreated() {
        Log.e(TAG, "onInitialDefaultVehicleSettingsFileCreated")
        listener.onInitialDefaultVehicleSettingsCreationSuccess()
    }

    /**
     * Only the file-created callback counts as success here, so an update of existing defaults is
     * passed on to the listener as a failure.
     */
    override fun onDefaultVehicleSettingsUpdated(settings: VehicleSettingsInterface) {
        Log.e(TAG, "onDefaultVehicleSettingsUpdated: This should never happen ⚠️")
        listener.onInitialDefaultVehicleSettingsCreationFails()
    }

    /**
     * Builds a new settings object on each call, and its two text fields include the model's
     * commercial name.
     */
    private fun getDefaultVehicleSettings(): VehicleSettingsInterface {
        // Default values passed positionally in the order the VehicleSettings constructor expects
        return VehicleSettings(
            0, 0, 3, 1, 1, 1, 255, 6,
            1, 2, 2, 6, 6, 6, 6, 1,
            0,
            "Setting for ${model.commercialName}",
            "Comment example for ${model.commercialName}",
            3, 1, 1, 1, 255, 6, 1, 2, 2, 6, 6, 6, 6, 1, 0,
            6L
        )
    }
}
