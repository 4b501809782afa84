/*
 * Decides whether a manual refresh of vehicle information may be offered, using a two-step request
 * and response exchange with the connected vehicle. Construction subscribes to the general
 * settings and vehicle status streams, so both handlers exist before run writes the first request.
 * When run sees a connection, it requests general settings. Their handler stores them for the last
 * paired model and then requests vehicle status. The status handler checks wheel speed, throttle,
 * gear and ECU error against limits for the stored distance unit, then reports allowed or not
 * allowed to the listener.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleStatus
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduGeneralSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduVehicleStatus
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager

/**
 * The listener gets no callback at all in three cases: no paired model exists when settings
 * arrive, no stored general settings exist when status arrives, or the unit code is not 0, 1 or
 * 255.
 */
class GetVehicleInfoManualRefreshStatusUseCase(
    private val mListener: GetVehicleInfoManualRefreshStatusUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor)
{
    companion object {
        private const val TAG = "GetManualRefreshStat_UC"
        /**
         * The gear position must equal this value exactly; any other gear rejects the refresh.
         */
        private const val REQUIRED_GEAR_POSITION = 0
        /**
         * The throttle value must be strictly below this limit, and the same limit applies to
         * metric and imperial units.
         */
        private const val MAX_THROTTLE_POSITION = 4.6874f
    }
    /**
     * Each flag makes its handler act on the first emission only, and take(1) ends each
     * subscription after it, so one instance serves a single check.
     */
    private var mProcessedVS = false
    private var mProcessedGS = false

    /**
     * Subscribing here, rather than in run, means both handlers are in place before any request is
     * written. The settings handler then drives the status request, so the two responses are
     * handled in that order.
     */
    init {
        Log.i(TAG, "run")
        subscribeVehicleStatus()
        subscribeGeneralSettings()
    }

    /**
     * Only a CONNECTED state starts the exchange. Any other state reports
     * onManualRefreshNotEnable, writes no request, and leaves both subscriptions waiting.
     */
    override fun run() {
        Log.i(TAG, "run")
        if (BLEManagerDataRepository.connectionState === BLEConnectionState.CONNECTED) {
            Log.i(TAG, "Requesting General Settings")
            ControlPointCharacteristicsManager.writePduRequestGeneralSettings()
        } else {
            Log.i(TAG, "Not Connected")
            mListener.onManualRefreshNotEnable()
        }
    }

    private fun subscribeVehicleStatus() {
        // take(1) ends the subscription after the first status emission, and the flag ignores any
        // further call. The first status received decides the outcome.
        DataSourceCharacteristicManager.rxPduVehicleStatus.asObservable().take(1).subscribe { status: PduVehicleStatus ->
            if (!mProcessedVS) {
                mProcessedVS = true
                // These are the settings stored by the general settings handler just before it
                // requested this status. Their unit code selects which speed limit applies.
                val gs = GeneralSettingsRepository.generalSettings.get()
                if (gs != null) {
                    Log.i(TAG, "Processing Vehicle Status: " + gs.unitDistanceAndSpeedValue)
                    // Refresh needs low wheel speed, throttle below limit, required gear position and no ECU error
                    when (gs.unitDistanceAndSpeedValue.toInt()) {
                        0 -> {
                            Log.i(TAG, "Vehicle Status : Validation for METRIC units ")
                            // All four conditions must hold, and each comparison is strict, so a
                            // speed equal to the limit is rejected. If any single condition fails,
                            // the result is not allowed.
                            if (status.wheelSpeedValue < 4.992676f
                                && status.throttlePositionValue < MAX_THROTTLE_POSITION
                                && status.gearPositionValue == REQUIRED_GEAR_POSITION
                                && status.fiEcuCommuncationErrorValue == 0) {
                                Log.i(TAG, "Vehicle Status : allowed = " + status.wheelSpeedValue + " km/h < 4.992676 km/h")
                                mListener.onManualRefreshAllowed()
                            } else {
                                Log.e(TAG, "Vehicle Status : NOT allowed = " + status.wheelSpeedValue + " km/h > 4.992676 km/h")
                                mListener.onManualRefreshNotAllowed()
                            }
                        }

                        1 -> {
                            Log.i(TAG, "Vehicle Status : Validation for IMPERIAL units ")
                            // This is the same four-part check as the metric branch, but the speed
                            // limit is in mph.
                            if (status.wheelSpeedValue < 3.10686f
                                && status.throttlePositionValue < MAX_THROTTLE_POSITION
                                && status.gearPositionValue == REQUIRED_GEAR_POSITION
                                && status.fiEcuCommuncationErrorValue == 0) {
                                Log.i(TAG, "Vehicle Status : allowed = " + status.wheelSpeedValue + " mph < 3.10686 mph")
                                mListener.onManualRefreshAllowed()
                            } else {
                                Log.e(TAG, "Vehicle Status : NOT allowed = " + status.wheelSpeedValue + " mph > 3.10686 mph")
                                mListener.onManualRefreshNotAllowed()
                            }
                        }

                        // Code 255 rejects the refresh without looking at any of the status
                        // values.
                        255 -> {
                            Log.i(TAG, "Vehicle Status : NOT allowed = UNKNOWN distance unit")
                            mListener.onManualRefreshNotAllowed()
                        }
                    }
                } else {
                    // The flag is already set, so this status is consumed and no listener callback
                    // follows.
                    Log.i(TAG, "Vehicle Status : NOT GENERAL SETTINGS")
                }
            }
        }
    }

    private fun subscribeGeneralSettings() {
        // take(1) and the flag together limit this handler to the first general settings emission.
        DataSourceCharacteristicManager.rxPduGeneralSettings.asObservable().take(1).subscribe { settings: PduGeneralSettings ->
            if (!mProcessedGS) {
                mProcessedGS = true
                // Without a paired model, the settings are not stored and no status request is
                // written. The status handler then never fires, and the listener hears nothing.
                val model = VehicleModelDataSource.lastVehicleModelPaired
                if (model != null) {
                    // The update runs as part of building the log message, so it executes whether
                    // or not logging is shown. Storing the settings here comes before the status
                    // request below.
                    Log.i(TAG, "Saving General Settings: " + GeneralSettingsRepository.updateGeneralSettingsFor(model, settings))
                    Log.i(TAG, "Requesting Vehicle Status")
                    ControlPointCharacteristicsManager.writePduRequestVehicleStatus(PduRequestVehicleStatus())
                }
            }
        }
    }

    override fun className(): String {
        return TAG
    }
}
