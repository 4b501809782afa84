/*
 * Saves a vehicle settings object for a model by choosing one of three repository paths, based on
 * its origin and its ID. Settings the repository reports as from the cluster, and settings with a
 * nonzero ID, both update the current settings, and the nonzero-ID path also makes that ID
 * current. An ID of 0 instead creates the model's default settings file.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class UpdateVehicleSettingsDBUseCase(settings: VehicleSettingsInterface,
                                     model: VehicleModel,
                                     listener: UpdateVehicleSettingsDBUseCaseListener,
                                     executor: AbstractExecutor)
    : AbstractInteractor(executor){

    companion object {
        private const val TAG = "UpdateVehicleSettBleUC"
    }

    private var mSettings: VehicleSettingsInterface = settings
    private var mModel : VehicleModel = model

    private val mListener: UpdateVehicleSettingsDBUseCaseListener = listener

    override fun className(): String {
        return UpdateVehicleSettingsDBUseCase::class.java.simpleName
    }

    override fun run() {
        Log.i(TAG, "run")
        // The cluster check runs first, so cluster settings take this branch whatever their ID,
        // even 0, and the listener gets the same object back.
        if (VehicleSettingsRepository.isFromCluster(mSettings)){
            VehicleSettingsRepository.updateCurrentVehicleSettings(mSettings, mModel)
            Log.i(TAG, "Update already saved Vehicle Settings: $mSettings")
            mListener.onDefaultVehicleSettingsUpdated(mSettings)
        } else if (mSettings.getID() != 0) {
            Log.i(TAG, "Update other VehicleSettings File: $mSettings" + "n For model: $mModel")
            VehicleSettingsRepository.updateCurrentVehicleSettings(mSettings, mModel)
            VehicleSettingsRepository.setCurrentVehicleSettings(mSettings.getID()!!, mModel)
        } else {
            Log.i(TAG, "setDefaultVehicleSettingsFile . INVALID_ID")
            VehicleSettingsRepository.setDefaultVehicleSettingsFile(mModel, mSettings)
            mListener.onDefaultVehicleSettingsFileCreated()
        }
    }
}
