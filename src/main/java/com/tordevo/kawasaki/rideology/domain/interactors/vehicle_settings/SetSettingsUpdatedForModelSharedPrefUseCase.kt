/*
 * Writes a boolean flag for one vehicle model through the repository's shared-preference save,
 * then reports to the listener whether the write succeeded. The fields mirror the constructor
 * arguments and are read only in run, so the flag value is fixed when the use case is constructed.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class SetSettingsUpdatedForModelSharedPrefUseCase(newValue: Boolean,
                                                  model: VehicleModel,
                                                  listener: SetSettingsUpdatedForModelSharedPrefUseCaseListener,
                                                  executor: AbstractExecutor)
    : AbstractInteractor(executor){

    companion object {
        private const val TAG = "SetSettingsUpdFMSPrefUC"
    }

    private var mNewValue = newValue
    private var mModel = model
    private val mListener = listener

    override fun className(): String {
        return SetSettingsUpdatedForModelSharedPrefUseCase::class.java.simpleName
    }

    override fun run() {
        Log.i(TAG, "run")
        // The repository's boolean result picks the callback: true calls
        // onSettingsUpdateForModelSuccess and false calls onSettingsUpdateForModelFailed, so
        // exactly one is called per run.
        if (VehicleSettingsRepository.saveSettingsUpdatedForModelSharedPref(mNewValue, mModel)){
            mListener.onSettingsUpdateForModelSuccess()
        } else {
            mListener.onSettingsUpdateForModelFailed()
        }
    }
}
