/*
 * Reads a boolean settings-updated flag for one vehicle model from VehicleSettingsRepository and
 * hands it to a listener. run makes one repository call and always answers through
 * onGetSettingsUpdatedSuccess; there is no separate failure callback.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetSettingsUpdatedForModelSharedPrefUseCase(model: VehicleModel,
                                                  listener:
                                                  GetSettingsUpdatedForModelSharedPrefUseCaseListener,
                                                  executor: AbstractExecutor) :
        AbstractInteractor(executor)
{
    companion object {
        private const val TAG = "GetSettingsUpdFMSPrefUC"
    }

    private val mModel = model
    private val mListener = listener

    override fun className(): String {
        return "GetSettingsUpdatedForModelSharedPrefUseCase"
    }

    override fun run() {
        Log.i(TAG, "run")

        val areSettingsUpdated =
                VehicleSettingsRepository.getSettingsUpdatedForModelSharedPref(mModel)
        // The model is passed back with the flag, so a listener serving several models can tell
        // which model the answer belongs to.
        mListener.onGetSettingsUpdatedSuccess(areSettingsUpdated, mModel)
    }

}
