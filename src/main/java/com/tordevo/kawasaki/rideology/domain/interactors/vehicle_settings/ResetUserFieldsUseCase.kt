/*
 * Asks the vehicle settings repository to reset the user values for one model and header ID. It
 * then reports the boolean outcome through exactly one of two listener callbacks.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class ResetUserFieldsUseCase(private val mModel: VehicleModel,
                             private val mHeaderID: Int,
                             private val mListener: ResetUserFieldsUseCaseListener,
                             executor: AbstractExecutor)
    : AbstractInteractor(executor){

    companion object {
        private const val TAG = "ResetUserFieldsUC"
    }

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")
        // The repository's boolean is the only signal. True leads to the success callback and
        // false to the error callback, and no other data reaches the listener.
        if (VehicleSettingsRepository.resetUserValues(mModel, mHeaderID)){
            Log.i(TAG, "User Fields Reset")
            mListener.onSucecessResetUserFields()
        } else {
            Log.e(TAG, "Error: on reset user fields")
            mListener.onErrorResetUserFields()
        }
    }
}
