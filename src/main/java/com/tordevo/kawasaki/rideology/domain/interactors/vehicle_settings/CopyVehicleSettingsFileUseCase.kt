/*
 * Copies a model's settings file from an existing id to the id after the current one, then makes
 * that new id current and tells the listener whether it worked. The current id is read once, when
 * the object is built, and run uses that stored value rather than a fresh one.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class CopyVehicleSettingsFileUseCase(
    private val mModel : VehicleModel,
    private val mOldId : Int,
    private val mListener : CopyVehicleSettingsFileUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    companion object {
        private const val TAG = "CopyVehicleSett_UC"
    }

    private var currentId : Int? = VehicleSettingsRepository.getCurrentVehicleSettingsID(mModel)

    override fun run() {
        Log.i(TAG, "run")
        // The target id is the current id plus one, so with a current id of 4 the old settings are
        // copied into id 5. A null current id throws here.
        if(VehicleSettingsRepository.copyVehicleSettingsFile(mModel, mOldId, currentId!! + 1)){
            Log.i(TAG, "Vehicle Setting copied")
            VehicleSettingsRepository.setCurrentVehicleSettings(currentId!! + 1, mModel)
            mListener.onSuccessVehicleSettingsFileCopy(mModel)
        } else {
            Log.e(TAG, "Error: Check VehicleSettings Repository")
            mListener.onErrorVehicleSettingsFileCopy()
        }
    }

    override fun className(): String = TAG

}
