/*
 * Requests the vehicle settings from the connected vehicle over BLE, but reports them as stored
 * only after a vehicle status check passes. run verifies the connection, starts a timeout counter
 * and writes a settings request. The repository then calls onPDUReceivedAndStored, which on the
 * first pass asks for the vehicle status instead of finishing. requestVehicleStatus checks wheel
 * speed, throttle, gear and ECU error against limits and, if all pass, requests the settings
 * again; the PDU stored after that is reported through onVehicleSettingsStored. mStatusProcessed
 * is the shared flag that tells each callback which pass it is in.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleStatus
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class GetVehicleSettingsBleUseCase(private val mListener: GetVehicleSettingsBleUseCaseListener,
                                   executor: AbstractExecutor) :
        AbstractInteractor(executor),
        VehicleSettingsRepository.VehicleSettingsPDUListener {

    // Parameters for Status Request
    private val REQUIRED_GEAR_POSITION = 0
    /**
     * Exclusive upper bound for throttlePositionValue in both unit branches; the status passes
     * only when the reading is below it.
     */
    private val MAX_THROTTLE_POSITION = 4.6874f
    /**
     * Set once the first status reply is handled. Before that, stored settings PDUs trigger a
     * status request and failed stores stay silent. The timeout reports failure only while this is
     * still false.
     */
    private var mStatusProcessed = false
    /**
     * Set only by the else branch in requestVehicleStatus, when a status arrives after
     * mStatusProcessed is already true. Once both flags are true, the status filter blocks every
     * further value.
     */
    private var mResponseProcessed = false

    // Parameters for the time-out counter
    private val TIMER_TIME_OUT = 3L
    /**
     * TIMER_TIME_OUT counts ticks. With one-second ticks the interval emits 0, 1 and 2, the value
     * 3 fails takeWhile, and so the chain ends about four seconds after run starts it.
     */
    private val TIMER_INTERVAL = 1L
    /**
     * Handle to the running timeout; it is assigned from getCounterObservable in run and disposed
     * again from the chain's own doFinally.
     */
    var counter: Disposable? = null


    companion object {
        private const val TAG = "GetVehicleSettingsBleUC"
    }

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")

        val connectionState = BLEManagerDataRepository.getConnectionState()
        val vehicleModel = VehicleModelDataSource.getCurrentVehicleModelConnected()

        // Check if there is a valid connection; also, if the model is not default
        if (connectionState != BLEConnectionState.CONNECTED ||
                (vehicleModel != null && vehicleModel.modelID == 0xFF))
        {
            // A null model with a CONNECTED state does not stop the request; only a non-null model
            // whose ID is 0xFF does.
            mListener.onNoConnectionAvailableForRequest()
        } else {
            // Start counter
            counter = getCounterObservable()
            // The counter starts before the first request, so the timeout also covers a vehicle
            // that never answers.
            requestVehicleSettings()
        }
    }

    /**
     * Invoked when a received Vehicle Settings PDU has been stored locally
     */
    override fun onPDUReceivedAndStored(selectedId: Int, model: VehicleModel) {
        Log.i(TAG, "onPDUReceivedAndStored $selectedId")

        // Clean local listener
        VehicleSettingsRepository.cleanPDUListener()

        // Before ending this UseCase, ask for Status in order to process it
        if (!mStatusProcessed)
            // First pass: the stored PDU is not reported. The status check decides whether a
            // second settings request is sent, and the PDU stored after that, seen with
            // mStatusProcessed true, is the one reported.
            requestVehicleStatus()
        else
            mListener.onVehicleSettingsStored(selectedId, model)
    }

    /**
     * Invoked when a received Vehicle Settings PDU could not be stored locally
     */
    override fun onPDUReceivedAndNotStored() {
        Log.i(TAG, "onPDUReceivedAndNotStored")

        // Clean local listener
        VehicleSettingsRepository.cleanPDUListener()

        // Before the status check, a failed store is not reported here. The listener then learns
        // of it only from the timeout, which calls onVehicleSettingsNotReceived while
        // mStatusProcessed is false.
        if (mStatusProcessed)
            mListener.onVehicleSettingsNotReceived()
    }

    private fun requestVehicleStatus() {
        Log.i(TAG, "requestVehicleStatus")

        // The subscription is made before the status request is written at the end of this method,
        // so the reply can be observed. take(1) ends the subscription after one value that passes
        // the filter.
        DataSourceCharacteristicManager.getRxPduVehicleStatus().asObservable().filter {
            !mStatusProcessed || !mResponseProcessed
        }
                .take(1)
                .subscribe { status ->
                    if (!mStatusProcessed) {
                        Log.i(TAG, "Processing Status Request")
                        // Set before validation, whatever the outcome below. A later settings PDU
                        // then takes the reporting branch in onPDUReceivedAndStored, and the
                        // timeout's doFinally no longer reports failure.
                        mStatusProcessed = true

                        // Validate Wheel Speed, Throttle Position, Gear Position and FI ECU communication
                        val generalSettings = GeneralSettingsRepository.getGeneralSettings().get()

                        // Without a general settings object no speed limit can be chosen, so the
                        // request ends with onVehicleSettingsNotReceived.
                        if (generalSettings != null) {
                            // According to the current Unit set (0: metric, 1: imperial)
                            when (generalSettings.unitDistanceAndSpeedValue) {

                                // Metric is allowed only when wheel speed is below 4.992676,
                                // throttle is below MAX_THROTTLE_POSITION, gear equals
                                // REQUIRED_GEAR_POSITION and the ECU error value is 0. All four
                                // must hold; for example, speed 3.0 with gear 1 is refused.
                                0 -> {
                                    Log.i(TAG, "Vehicle Status : Validation for METRIC units ")
                                    val predicateWheelSpeedMetric = status.wheelSpeedValue < 4.992676f

                                    // Check validations
                                    val throttlePosStatus = status.throttlePositionValue < MAX_THROTTLE_POSITION
                                    val gearPosStatus = status.gearPositionValue == REQUIRED_GEAR_POSITION
                                    val fiEcuCommStatus = status.fiEcuCommuncationErrorValue == 0

                                    // Validate results
                                    val allowed = predicateWheelSpeedMetric and
                                            throttlePosStatus and
                                            gearPosStatus and
                                            fiEcuCommStatus

                                    // If allowed, a second settings request is sent and its stored
                                    // PDU reaches onVehicleSettingsStored. If refused, the caller
                                    // is told to stop the bike and no settings are reported.
                                    if (allowed)
                                    {
                                        Log.i(TAG, "Vehicle Status : allowed = ${status.wheelSpeedValue} km/h < 4.992676 km/h")
                                        requestVehicleSettings()
                                    } else
                                    {
                                        Log.e(TAG, "Vehicle Status : NOT allowed = ${status.wheelSpeedValue} km/h > 4.992676 km/h")
                                        mListener.onStopYourBikeToSendVehicleSettings()
                                    }
                                }

                                // The imperial branch mirrors the metric one with the wheel speed
                                // limit 3.10686; the throttle, gear and ECU checks are identical.
                                1 -> {
                                    Log.i(TAG, "Vehicle Status : Validation for IMPERIAL units ")
                                    val predicateWheelSpeedImperial = status.wheelSpeedValue < 3.10686f

                                    // Check validations
                                    val throttlePosStatus = status.throttlePositionValue < MAX_THROTTLE_POSITION
                                    val gearPosStatus = status.gearPositionValue == REQUIRED_GEAR_POSITION
                                    val fiEcuCommStatus = status.fiEcuCommuncationErrorValue == 0

                                    // Validate results
                                    val allowed = predicateWheelSpeedImperial and
                                            throttlePosStatus and
                                            gearPosStatus and
                                            fiEcuCommStatus

                                    if (allowed)
                                    {
                                        Log.i(TAG, "Vehicle Status : allowed = ${status.wheelSpeedValue} mph < 3.10686 mph")
                                        requestVehicleSettings()
                                    }
                                    else
                                    {
                                        Log.e(TAG, "Vehicle Status : NOT allowed = ${status.wheelSpeedValue} mph > 3.10686 mph")
                                        mListener.onStopYourBikeToSendVehicleSettings()
                                    }
                                }

                                else -> {
                                    // Any unit value other than 0 or 1 ends the request as not
                                    // received.
                                    Log.e(TAG, "Vehicle Status : Validation for UNKNOWN units ")
                                    mListener.onVehicleSettingsNotReceived()
                                }
                            }
                        } else
                            mListener.onVehicleSettingsNotReceived()
                    }
                    else
                    {
                        // Reached only when a status passes the filter after mStatusProcessed is
                        // already true; it marks the response as handled, so the filter drops
                        // later values.
                        mResponseProcessed = true
                        Log.e(TAG, "Processing Status Response")
                    }
                }

        val pduRequestVehicleStatus = PduRequestVehicleStatus()
        ControlPointCharacteristicsManager.writePduRequestVehicleStatus(pduRequestVehicleStatus)
    }

    /**
     * Used for both passes. The PDU listener is registered before the request is written, so a
     * reply that arrives right after the write still finds this object registered. The stored and
     * not-stored callbacks clear it again through cleanPDUListener.
     */
    private fun requestVehicleSettings() {

        // Set listener in case of receiving a settings to store
        VehicleSettingsRepository.setPDUListener(this)

        // Clear the to-send-settings flag before the request
        DataSourceCharacteristicManager.setToSendSettingsFlag(false)

        // Send request for Vehicle Settings
        ControlPointCharacteristicsManager.writePduRequestVehicleSettings()
    }

    private fun getCounterObservable(): Disposable {
        // forEach subscribes at once and returns the Disposable. When takeWhile completes, it
        // disposes the interval upstream, which fires doFinally; doFinally also runs if counter is
        // disposed from outside.
        val observable =  Observable.interval(TIMER_INTERVAL, TimeUnit.SECONDS)
                .doFinally {
                    Log.d(TAG, "TimeOut Processed? $mStatusProcessed")
                    // The timeout reports failure only if no status was handled; once the status
                    // check has run, its own outcome is the result.
                    if (!mStatusProcessed)
                        mListener.onVehicleSettingsNotReceived()
                    if (counter != null)
                        counter!!.dispose()
                }
                .takeWhile { i -> Log.i(TAG, "takeWhile"); i < TIMER_TIME_OUT }
                .forEach { i ->
                    Log.i(TAG, "For Each $i")
                }
        return observable
    }


}
