/*
 * Sends new general settings to the vehicle over BLE only after a vehicle-status PDU shows it is
 * stopped, then stores the settings the vehicle reports back. run() checks the link and calls
 * requestVehicleStatus, which subscribes to status PDUs, writes a status request and starts a
 * 3-second timer. The status check reads the unit choice from the stored settings, not from
 * mSettings. On success it calls sendGeneralSettings and then requestGeneralSettings. Each of the
 * three subscriptions ends through its own flag (mProcessed, mConfirmed, mProcessedGS), and
 * results reach the listener as timeout, not stopped, no connection or confirmed.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.general_settings

import android.os.CountDownTimer
import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduChangeGeneralSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleStatus
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduConfirmation
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduGeneralSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduVehicleStatus
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager

import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

/*
    In charge of sending the general settings to the bike once it is safe to do so.
* */
class UpdateGeneralSettingsBleUseCase(settings: GeneralSettingsInterface,
                                      listener: UpdateGeneralSettingsBleUseCaseListener,
                                      executor: AbstractExecutor) : AbstractInteractor(executor) {
    /**
     * Set after the first status PDU with a known unit has been judged, whether allowed or not; it
     * stops the status subscriptions.
     */
    private var mProcessed: Boolean
    private val mListener: UpdateGeneralSettingsBleUseCaseListener
    private var mSettings: GeneralSettingsInterface
    /**
     * Set by the first confirmation PDU and read by the timer, so the timer neither times out nor
     * keeps ticking after the change is confirmed.
     */
    private var mConfirmed: Boolean
    /**
     * Set once a general-settings PDU has been accepted for storing, which ends that subscription.
     */
    private var mProcessedGS: Boolean
    init {
        mProcessed = false
        mListener = listener
        mSettings = settings
        mConfirmed = false
        mProcessedGS = false
    }

    /**
     * Times out after 3000 ms with 100 ms ticks. Each tick cancels it once mConfirmed is set, and
     * onFinish reports a timeout only while no confirmation has arrived.
     */
    private val mTimerStatus = object : CountDownTimer(TIMER_TIME_OUT, TIMER_INTERVAL){
        override fun onFinish() {
            if (mConfirmed) {
                Log.e(TAG, "TimeOut with confirmation, this should not happen")
            } else {
                Log.i(TAG, "TimeOut")
                mListener.onUpdateGeneralSettingsTimeOut()
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            Log.i(TAG, "Waiting Vehicle Status: millisUntilFinished= $millisUntilFinished")
            if (mConfirmed) {
                Log.i(TAG, "CANCELING TIMER")
                cancel()
            }
        }
    }

    companion object {
        private const val TAG = "UpdateGrlSettingsBle_UC"
        /**
         * Limits for the status check: the gear must equal 0, throttle and wheel speed must be
         * strictly below their maxima, and the speed limit depends on the stored unit value.
         */
        private const val REQUIRED_GEAR_POSITION = 0
        private const val MAX_THROTTLE_POSITION = 4.6874f
        private const val MAX_IMPERIAL_SPEED = 3.10686f
        private const val MAX_METRIC_SPEED = 4.992676f
        private const val TIMER_INTERVAL = 100L
        private const val TIMER_TIME_OUT = 3000L
    }

    override fun run() {
        Log.i(TAG, "run")
        if (BLEManagerDataRepository.connectionState == BLEConnectionState.CONNECTED) {
            requestVehicleStatus()
        } else {
            mListener.onNoConnectionForUpdate()
        }

    }


    /*
    *   Request Vehicle Status - check if is safe to send general settings
    * */
    private fun requestVehicleStatus() {
        Log.i(TAG, "requestVehicleStatus")

        // takeUntil tests mProcessed after passing each PDU on, so the subscription completes
        // right after the PDU whose handling sets the flag; filter drops PDUs that arrive once the
        // flag is already set.
        DataSourceCharacteristicManager.rxPduVehicleStatus.asObservable()
            .takeUntil(Predicate<PduVehicleStatus> { mProcessed })
            .filter(Predicate<PduVehicleStatus> { !mProcessed })
            .subscribe(Consumer<PduVehicleStatus> { pdu ->
                val gsi = GeneralSettingsRepository.getGeneralSettings().get()
                // The timer is cancelled only for unit values 0 or 1. With no stored settings or
                // another unit, the PDU is ignored, mProcessed stays false and the timer can still
                // report a timeout.
                if (gsi != null && (gsi.unitDistanceAndSpeedValue == 0 || gsi.unitDistanceAndSpeedValue == 1)) {
                    mTimerStatus.cancel()
                }
                if (gsi != null) {
                    when (gsi.unitDistanceAndSpeedValue) {
                        1 -> {
                            Log.i(TAG, "Vehicle Status : Validation for IMPERIAL units ")
                            // Comparisons are strict: a wheel speed of 3.1 passes while 3.10686 or
                            // more fails, and a throttle equal to MAX_THROTTLE_POSITION fails.
                            val wheelSpeedValue = pdu.wheelSpeedValue < MAX_IMPERIAL_SPEED
                            val throttlePositionValue = pdu.throttlePositionValue < MAX_THROTTLE_POSITION
                            val gearPositionValue = pdu.gearPositionValue == REQUIRED_GEAR_POSITION
                            val fiEcuCommunicationErrorValue = pdu.fiEcuCommuncationErrorValue == 0x00

                            // All four checks must hold. Any single failure sends
                            // onBikeIsNotStopped and still ends the status subscription.
                            val allowed = wheelSpeedValue.and(throttlePositionValue).and(gearPositionValue).and(fiEcuCommunicationErrorValue)
                            if (allowed) {
                                Log.i(TAG, "Vehicle Status : allowed = ${pdu.wheelSpeedValue} mph < 3.10686 mph")
                                /*
                                * It is safe to send now general settings.
                                *   - 1. Send General Settings
                                *   - 2. Request General Settings.
                                * */
                                sendGeneralSettings()
                                requestGeneralSettings()
                                mProcessed = true
                            } else {
                                Log.e(TAG, "Vehicle Status : NOT allowed = ${pdu.wheelSpeedValue} mph > 3.10686 mph")
                                mListener.onBikeIsNotStopped()
                                mProcessed = true
                            }

                        }

                        0 -> {
                            Log.i(TAG, "Vehicle Status : Validation for METRIC units ")
                            // The same checks as the imperial branch but against MAX_METRIC_SPEED,
                            // so a speed of 4.9 passes and 5.0 fails.
                            val wheelSpeedValue = pdu.wheelSpeedValue < MAX_METRIC_SPEED
                            val throttlePositionValue = pdu.throttlePositionValue < MAX_THROTTLE_POSITION
                            val gearPositionValue = pdu.gearPositionValue == REQUIRED_GEAR_POSITION
                            val fiEcuCommunicationErrorValue = pdu.fiEcuCommuncationErrorValue == 0x00

                            val allowed = wheelSpeedValue.and(throttlePositionValue).and(gearPositionValue).and(fiEcuCommunicationErrorValue)
                            if (allowed) {
                                Log.i(TAG, "Vehicle Status : allowed = ${pdu.wheelSpeedValue} km/h < 4.992676 km/h")
                                /*
                                * It is safe to send now general settings.
                                *   - 1. Send General Settings
                                *   - 2. Request General Settings.
                                * */
                                sendGeneralSettings()
                                requestGeneralSettings()
                                mProcessed = true
                            } else {
                                Log.e(TAG, "Vehicle Status : NOT allowed = ${pdu.wheelSpeedValue} km/h > 4.992676 km/h")
                                mListener.onBikeIsNotStopped()
                                mProcessed = true
                            }

                        }

                        else -> {
                            // mProcessed is left false here, so later status PDUs are still
                            // evaluated.
                            Log.e(TAG, "Vehicle Status : Validation for UNKNOWN units ")

                        }
                    }

                }
            })

        // The subscription opens before the request is written so the reply cannot arrive
        // unobserved; the timer then bounds the wait.
        ControlPointCharacteristicsManager.writePduRequestVehicleStatus(PduRequestVehicleStatus())
        mTimerStatus.start()
    }

    /*
    *   Send the general setting in memory
    * */
    private fun sendGeneralSettings() {
        Log.i(TAG, "sendGeneralSettings")

        // Only the first confirmation PDU is acted on. It marks the change confirmed and sends
        // both success callbacks with the settings held in mSettings.
        DataSourceCharacteristicManager.rxPduConfirmation.asObservable()
            .takeUntil(Predicate<PduConfirmation> { mConfirmed })
            .filter(Predicate<PduConfirmation> { !mConfirmed })
            .subscribe(Consumer<PduConfirmation> {
                Log.i(TAG, "Change confirmed")
                mConfirmed = true
                mListener.onChangeGeneralSettingsConfirmed(mSettings)
                mListener.onChangeGeneralSettingsSucceededMessage()
            })
        // The arguments are positional, so each value must match the matching parameter of
        // PduChangeGeneralSettings.
        val pdu = PduChangeGeneralSettings(mSettings.autosyncValue,
            mSettings.notifyCallAndMailValue,
            mSettings.dateFormatValue,
            mSettings.clockFormatValue,
            mSettings.dayValue,
            mSettings.monthValue,
            mSettings.yearValue,
            mSettings.hourValue,
            mSettings.minuteValue,
            mSettings.unitDistanceAndSpeedValue,
            mSettings.unitMilegeValue,
            mSettings.unitTemperatureValue,
            mSettings.unitPressureValue,
            mSettings.shiftLampValue,
            mSettings.frequencyRidingLogValue)
        ControlPointCharacteristicsManager.writePduChangeGeneralSettings(pdu)

        // Starts another status subscription, request and timer. The caller sets mProcessed right
        // after this call returns, so later status PDUs are dropped and the restarted timer bounds
        // the wait for confirmation.
        requestVehicleStatus()
    }
    /*
    *   Set Settings by Vehicle model when PDU General Settings is received
    * */
    private fun requestGeneralSettings() {
        // Only listens and writes no request here, so it relies on the vehicle sending a
        // general-settings PDU after the change. PDUs received while the current model's modelID
        // is 0xFF are skipped and leave the subscription open.
        DataSourceCharacteristicManager.rxPduGeneralSettings.asObservable()
            .takeUntil(Predicate<PduGeneralSettings> { mProcessedGS })
            .filter(Predicate<PduGeneralSettings> { !mProcessedGS })
            .subscribe(Consumer<PduGeneralSettings> { pdu ->
                // Get Current
                val currentVehicleModel = VehicleModelDataSource.currentVehicleModelConnected
                if ((currentVehicleModel == null) || (currentVehicleModel?.modelID != 0xFF)) {
                    // Get Last paired
                    mProcessedGS = true
                    val model = VehicleModelDataSource.lastVehicleModelPaired
                    if (model != null) {
                        // Stores the PDU as received from the vehicle, not mSettings.
                        GeneralSettingsRepository.updateGeneralSettingsFor(model, pdu)
                    }

                }
            })
    }

    override fun className(): String {
        return "UpdateGeneralSettingsBleUseCase"
    }
}
