/*
 * Saves general settings received from the vehicle for the last paired model and reports success
 * or failure. The model is read once when the object is built, so a pairing change between
 * construction and run() is not seen.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.general_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

/*
    It is in charge of updating general settings to DB that are received from the bike
 */
class UpdateGeneralSettingsDbUseCase(settings: GeneralSettingsInterface,
                                     listener: UpdateGeneralSettingsDbUseCaseListener,
                                     executor: AbstractExecutor) : AbstractInteractor(executor) {
    private val mSettings: GeneralSettingsInterface
    private val mListener: UpdateGeneralSettingsDbUseCaseListener
    private val mModel: VehicleModel? = VehicleModelDataSource.lastVehicleModelPaired

    init {
        mSettings = settings
        mListener = listener
    }
    companion object {
        private const val TAG = "UpdateGralSettingsDb_UC"
    }

    override fun run() {
        Log.i(TAG, "run")
        // With no paired model, only an error is logged and the listener gets neither callback. A
        // caller such as GetGeneralSettingsBleUseCase, whose timer is already cancelled, then
        // hears nothing.
        if (mModel != null) {
            // The repository's boolean result alone picks the callback; on success the same
            // settings and model are handed back.
            val success = GeneralSettingsRepository.updateGeneralSettingsFor(mModel, mSettings)
            if (success) {
                mListener.onGeneralSettingsSavedInDb(mSettings, mModel)
            } else {
                mListener.onGeneralSettingsNotSavedInDB()
            }
        } else {
            Log.e(TAG, "run: Error, no model detected")
        }
    }

    override fun className(): String {
        return "UpdateGeneralSettingsDbUseCase"
    }
}
