/*
 * Saves which settings file position was last selected for a model by delegating to the
 * repository, then tells the listener whether the save succeeded. The constructor arguments are
 * copied into fields that run reads. Run calls only the success or the error callback and never
 * the third listener method.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class SaveLastVehicleSettingsSelectedUseCase(position: Int,
                                             model: VehicleModel,
                                             listener: SaveLastVehicleSettingsSelectedUseCaseListener,
                                             executor: AbstractExecutor)
    : AbstractInteractor(executor){

    companion object {
        private const val TAG = "SaveLastVSSelUseCase"
    }

    private var mPosition : Int = position
    private var mModel : VehicleModel = model
    private val mListener: SaveLastVehicleSettingsSelectedUseCaseListener = listener

    override fun className(): String {
        return SaveLastVehicleSettingsSelectedUseCase::class.java.simpleName
    }

    override fun run() {
        Log.i(TAG, "run")
        // A false return from the repository selects the error callback. Exceptions thrown by the
        // repository are not caught here.
        if (VehicleSettingsRepository.setLastVehicleSettingsFileSelected(mPosition, mModel)){
            mListener.onSuccessSaveLastVehicleSettingsSelected()
        } else {
            mListener.onErrorSaveLastVehicleSettingsSelected()
        }
    }
}
