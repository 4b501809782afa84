/*
 * Reads the stored general settings for one vehicle model and reports them, or their absence, to
 * the listener. The model and listener are fixed at construction, and run() does a single
 * repository lookup with no retry or caching.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.general_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

/*
    It is in charge of getting the general settings from storage.
 */
class GetGeneralSettingsDbUseCase(model: VehicleModel,
                                  listener: GetGeneralSettingsDbUseCaseListener,
                                  executor: AbstractExecutor) : AbstractInteractor(executor) {

    private val mModel: VehicleModel
    private val mListener: GetGeneralSettingsDbUseCaseListener

    init {
        mModel = model
        mListener = listener
    }
    companion object {
        private const val TAG = "GetGeneralSettingsDB_UC"
    }

    override fun run() {
        Log.i(TAG, "run for model: ${mModel.modelID}")
        // A null result is the only case that gives onGeneralSettingsNotFound; any non-null object
        // is passed on as is.
        val settings: GeneralSettingsInterface? = GeneralSettingsRepository.getGeneralSettingsFor(mModel)
        if (settings != null) {
            mListener.onGeneralSettingsFound(settings)
        } else {
            mListener.onGeneralSettingsNotFound()
        }
    }

    override fun className(): String {
        return "GetGeneralSettingsDBUseCase"
    }
}
