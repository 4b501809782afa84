/*
 * Pushes a stored vehicle settings file to the cluster over BLE as a chain of request-and-wait
 * steps. The constructor subscribes for general settings, and run() asks for them when connected.
 * Their arrival triggers a vehicle status request; a passing status triggers a request for the
 * cluster's current settings; valid settings lead to writing a change PDU and the file name. Each
 * stage subscribes to its reply stream before writing its request, and boolean flags decide which
 * replies are handled. Progress and outcome reach the caller only through listener callbacks.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.os.CountDownTimer
import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduBikeSettingsFileName
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduChangeVehicleSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleStatus
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduConfirmation
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduGeneralSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduVehicleSettings
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettingsDataSource
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager
import io.reactivex.disposables.Disposable

/**
 * The flags below are only ever set to true, never cleared. After one exchange the subscriptions
 * therefore filter out further PDUs, and a new exchange needs a new instance.
 */
class SendVehicleSettingsBLEUseCase(
    private var mModel: VehicleModel,
    private val mListener: SendVehicleSettingsBLEUseCaseListener, executor: AbstractExecutor) : AbstractInteractor(executor) {

    /**
     * Shared by the status, settings, error and confirmation subscriptions. Each one's filter
     * stops passing PDUs once this is true, so whichever path sets it first ends all of them. It
     * is set by a confirmation, by an error with code 3, or by a second status or settings PDU.
     */
    private var mResponseProcessed = false
    private var mGSettingsProcessed = false
    /**
     * Each of these two marks that the first PDU on its stream has been handled. Later PDUs on
     * that stream take the else branch until mResponseProcessed is set.
     */
    private var mSettingsProcessed = false
    private var mStatusProcessed = false
    /**
     * Only the general-settings subscription keeps its handle. run() disposes it when not
     * connected, so a later general-settings reply can no longer start the chain.
     */
    private var mGSettingsDisposable: Disposable? = null


    companion object {
        /**
         * The status wait and then the settings wait each get 3000 ms on the shared timer before
         * onVehicleSettingsTimeout fires.
         */
        private const val TIMER_TIME_OUT = 3000L
        private const val TIMER_INTERVAL = 100L
        /**
         * The throttle reading must be strictly below this value; an equal reading refuses the
         * send.
         */
        private const val MAX_THROTTLE_POSITION = 4.6874f
        private const val REQUIRED_GEAR_POSITION = 0
        private const val TAG = "SendVehicleSettingBleUC"
    }

    override fun className(): String {
        return TAG
    }

    /**
     * One timer serves both waits. It is started in requestVehicleStatus and cancelled on the
     * first status PDU, then restarted in requestVehicleSettings and cancelled on the first
     * settings PDU. Nothing starts it while waiting for the confirmation or error, so that last
     * wait has no timeout here.
     */
    private val mTimerSettings = object : CountDownTimer(TIMER_TIME_OUT, TIMER_INTERVAL) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            Log.i(TAG, "TimeOut")
            mListener.onVehicleSettingsTimeout()
        }
    }


    /**
     * Runs after the property initializers above it, so the timer already exists.
     * mGSettingsDisposable, set to null at its declaration, keeps the handle assigned here. Moving
     * that declaration below this block would overwrite the handle with null.
     */
    init {
        subscribeToGeneralSettings()
    }

    /**
     * The connection is checked once, at the start. Only the general-settings request is written
     * here; its reply, caught by the subscription made in init, drives every later step.
     */
    override fun run() {
        val connectionState = BLEManagerDataRepository.getConnectionState()
        if (connectionState == BLEConnectionState.CONNECTED) {
            requestGeneralSettings()
        } else {
            Log.e(TAG, "Not connected")
            // Disposing stops a later general-settings PDU from starting the status request on a
            // connection this run refused.
            mGSettingsDisposable?.dispose()
            mListener.onNoConnectionAvailableToSendVehicleSettings()
        }
    }

    private fun requestVehicleStatus() {
        Log.i(TAG, "requestVehicleStatus")
        // Subscribed before the timer starts and the request is written below. The filter stays
        // open until both mStatusProcessed and mResponseProcessed are true.
        DataSourceCharacteristicManager.rxPduVehicleStatus.asObservable()
                .filter { (!mStatusProcessed) || (!mResponseProcessed)}
                .subscribe { pduVehicleStatus ->
                    //Processing response
                    if (!mStatusProcessed) {
                        // Set first, so any further status PDU goes to the else branch instead of
                        // re-running the checks.
                        mStatusProcessed = true
                        mTimerSettings.cancel()
                        mListener.onProcessingVehicleStatus()
                        //Checking values
                        val generalSettings = GeneralSettingsRepository.generalSettings.get()

                        // If no general settings are stored, or the unit value is neither 0 nor 1,
                        // nothing further happens. Because the timer is already cancelled, no
                        // timeout is reported either.
                        generalSettings?.let { gSettings ->
                            when(gSettings.unitDistanceAndSpeedValue) {

                                // metric
                                0 -> {
                                    Log.i(TAG, "Processing Status Request: METRIC unit")
                                    // All four checks must pass. Example: speed 3.0, throttle 1.0,
                                    // gear 0 and fiEcuCommuncationErrorValue 0 pass and lead to
                                    // requestVehicleSettings. The same reading with gear 1 calls
                                    // onStopYourBikeToSendVehicleSettings. Speed is compared
                                    // strictly below the threshold.
                                    val speedAllowed = pduVehicleStatus.wheelSpeedValue < 4.992676f
                                    val throttleAllowed = pduVehicleStatus.throttlePositionValue < MAX_THROTTLE_POSITION
                                    val gearAllowed = pduVehicleStatus.gearPositionValue == REQUIRED_GEAR_POSITION
                                    val isEngineRunning = pduVehicleStatus.fiEcuCommuncationErrorValue == 0

                                    if (speedAllowed and throttleAllowed and gearAllowed and isEngineRunning) {
                                        Log.i(TAG, "Vehicle Status : allowed = " + pduVehicleStatus.wheelSpeedValue + " km/h < 4.992676 km/h")
                                        requestVehicleSettings()
                                    } else {
                                        Log.e(TAG, "Vehicle Status : NOT allowed = " + pduVehicleStatus.wheelSpeedValue + " km/h > 4.992676 km/h")
                                        mListener.onStopYourBikeToSendVehicleSettings()
                                    }
                                }
                                // imperial
                                1 -> {
                                    Log.i(TAG, "Processing Status Request: IMPERIAL unit")
                                    // Same checks as the metric branch; only the speed threshold
                                    // differs.
                                    val speedAllowed = pduVehicleStatus.wheelSpeedValue < 3.10686f
                                    val throttleAllowed = pduVehicleStatus.throttlePositionValue < MAX_THROTTLE_POSITION
                                    val gearAllowed = pduVehicleStatus.gearPositionValue == REQUIRED_GEAR_POSITION
                                    val isEngineRunning = pduVehicleStatus.fiEcuCommuncationErrorValue == 0
                                    
                                    if (speedAllowed and throttleAllowed and gearAllowed and isEngineRunning) {
                                        Log.i(TAG, "Vehicle Status : allowed = " + pduVehicleStatus.wheelSpeedValue + " mph < 3.10686 mph")
                                        requestVehicleSettings()
                                    } else {
                                        Log.e(TAG, "Vehicle Status : NOT allowed = " + pduVehicleStatus.wheelSpeedValue + " mph > 3.10686 mph")
                                        mListener.onStopYourBikeToSendVehicleSettings()
                                        
                                    }
                                }
                                else -> Log.e(TAG, "Processing Status Request : UNKNOWN unit")
                            }
                        }


                    } else {
                        // A status PDU after the first one sets the shared flag. If the settings,
                        // error or confirmation subscriptions are still waiting, this closes them
                        // too.
                        mResponseProcessed = true
                        Log.e(TAG, "Processing Status Response")
                    }
                }
        // The timer starts and the listener is told before the write, so the timeout covers the
        // whole wait for the reply.
        mTimerSettings.start()
        mListener.onRequestingVehicleStatusToCluster()
        ControlPointCharacteristicsManager.writePduRequestVehicleStatus(PduRequestVehicleStatus())
    }

    private fun requestVehicleSettings() {
        Log.i(TAG, "requestVehicleSettings")
        DataSourceCharacteristicManager.setToSendSettingsFlag(true)
        // The first settings PDU carries the cluster's current state. It is validated, then used
        // as the baseline that sendVehicleSettings compares the file against.
        DataSourceCharacteristicManager.rxPduVehicleSettings.asObservable()
                .filter { (!mSettingsProcessed) || (!mResponseProcessed)}
                .subscribe { pduVehicleSettings ->
                    if (!mSettingsProcessed) {
                        Log.i(TAG, "Processing Settings Request pduVehicleSettings " + pduVehicleSettings)
                        mSettingsProcessed = true
                        // Cancelled here, so a rejected or unsent file produces no timeout
                        // callback.
                        mTimerSettings.cancel()
                        mListener.onProcessingVehicleSettings()

                        // Validation uses the model id of the last paired vehicle from
                        // VehicleModelDataSource, while sendVehicleSettings reads files for
                        // mModel.
                        if (validateDataForCluster(pduVehicleSettings)) {
                            sendVehicleSettings(pduVehicleSettings)

                        } else {
                            Log.e(TAG, "INVALID SETTINGS: \n"
                                    + "ktrc         = " + pduVehicleSettings.ktrcValue + " \n"
                                    + "power mode   = " + pduVehicleSettings.powerModeValue + " \n"
                                    + "kqs          = " + pduVehicleSettings.kqsValue + " \n"
                                    + "kebc         = " + pduVehicleSettings.kebcValue + " \n"
                                    + "klcm         = " + pduVehicleSettings.klcmValue + " \n"
                                    + "load adj.    = " + pduVehicleSettings.loadAdjustmentValue + " \n"
                                    + "preload mode = " + pduVehicleSettings.preloadModeValue + " \n"
                                    + "preset mode  = " + pduVehicleSettings.presetModeValue + " \n"
                                    + "kecs mode    = " + pduVehicleSettings.kecsModeValue + " \n"
                                    + "fr comp      = " + pduVehicleSettings.frCompValue + " \n"
                                    + "fr tens      = " + pduVehicleSettings.frTensValue + " \n"
                                    + "rr comp      = " + pduVehicleSettings.rrCompValue + " \n"
                                    + "rr tens      = " + pduVehicleSettings.rrTensValue + " \n"
                                    + "rider mode   = " + pduVehicleSettings.riderModeValue + " \n"
                                    + "rain mode    = " + pduVehicleSettings.rainModeValue + "  [NOT VALIDATED]\n")

                            mListener.onVehicleSettingsRejected(pduVehicleSettings)
                        }

                    } else {
                        // As in the status handler, a later settings PDU sets the shared flag and
                        // closes every waiting subscription.
                        mResponseProcessed = true
                        Log.i(TAG, "Processing Settings Response")
                    }
                }
        mListener.onRequestingVehicleSettingToCluster()
        // Restarted after being cancelled on the status PDU, giving this wait its own 3000 ms.
        mTimerSettings.start()
        ControlPointCharacteristicsManager.writePduRequestVehicleSettings()
    }


    /**
     * Returns true only when every field required for the paired model's id is nonzero. Rider mode
     * and rain mode are not checked. A null model, ids 2 to 4 and any id not listed all give
     * false, so the settings are rejected.
     */
    private fun validateDataForCluster(pdu : PduVehicleSettings) : Boolean {
        Log.i(TAG, "validateDataForCluster: " + pdu + " ")
        // A value is accepted unless it is 0
        val ktrComp =           pdu.ktrcValue != 0
        val powerMode =         pdu.powerModeValue != 0
        val kqs =               pdu.kqsValue != 0
        val kebc =              pdu.kebcValue != 0
        val klcm =              pdu.klcmValue != 0
        val loadAdj =           pdu.loadAdjustmentValue != 0
        val preloadMode =       pdu.preloadModeValue != 0
        val presetMode =        pdu.presetModeValue != 0
        val ecsMode =           pdu.kecsModeValue != 0
        val frontCompression =  pdu.frCompValue != 0
        val frontTension =      pdu.frTensValue != 0
        val rearCompression =   pdu.rrCompValue != 0
        val rearTension =       pdu.rrTensValue != 0

        // Example: model id 7 with ktrc 1, power mode 2, kqs 1, kebc 0 and preset 3 fails on kebc
        // and returns false. Model id 5 with the same values returns true because kebc is not
        // required there.
        when (VehicleModelDataSource.getLastVehicleModelPaired()?.modelID) {
            0 -> {
                // Id 0 requires twelve of the flags above; id 1 requires the same set minus kebc.
                return ktrComp and powerMode and kqs and kebc and loadAdj and preloadMode and presetMode and ecsMode and frontCompression and frontTension and rearCompression and rearTension
            }
            1 -> {
                return ktrComp and powerMode and kqs and loadAdj and preloadMode and presetMode and ecsMode and frontCompression and frontTension and rearCompression and rearTension
            }
            2,
            3,
            4 -> {
                return false
            }

            8 -> {
                return ktrComp and powerMode and kqs and presetMode and ecsMode and frontCompression and frontTension and rearCompression and rearTension
            }

            7 -> {
                return ktrComp and powerMode and kqs and kebc and presetMode
            }

            5,
            6,
            9 ->
                return ktrComp and powerMode and kqs and presetMode
        }
        return false

    }



    /**
     * vehicleSettings holds the cluster's current values. Each field is resolved from the file,
     * zeroed when it matches the cluster or is blocked by the preset, then mapped from 255 to 0.
     * Returns silently, with no listener call, if the file id or the file is not found.
     */
    private fun sendVehicleSettings(vehicleSettings: VehicleSettingsInterface) {
        //Getting bike file last selected
        val selectedFileId: Int? = VehicleSettingsRepository.getLastVehicleSettingsFileSelectedID(mModel)
            .let {
                    // A repository result of -1 falls back to file 0. Any other result is replaced
                    // by the data source's id, which may be null and then ends the send.
                    if (it != -1)
                        VehicleSettingsDataSource.getLastVehicleSettingsFileSelectedID(mModel)
                    else 0
            }
        Log.i(TAG, "selectedFileId: $selectedFileId")
        if (selectedFileId == null) return

        val mNewSettings = VehicleSettingsRepository.getVehicleSettingsFile(mModel, selectedFileId)
        Log.i(TAG, "mNewSettings: $mNewSettings")
        if (mNewSettings == null) return

        // Preset values 4 to 7 are handled as preset 4
       var presetMode:Int? = mNewSettings.presetModeValue
        // Example: presetModeValue 6 with presetModeUserValue 255 becomes 4, and presetModeValue 2
        // with presetModeUserValue 5 also becomes 4. presetModeValue 5 with presetModeUserValue 1
        // stays 5, so the preset-gated fields below go out as 0.
        val userManualNorm = presetMode == 4 ||
                                presetMode == 5 ||
                                presetMode == 6 ||
                                presetMode == 7


        val userManualNormMenu = mNewSettings.presetModeUserValue == 4 ||
                                mNewSettings.presetModeUserValue == 5 ||
                                mNewSettings.presetModeUserValue == 6 ||
                                mNewSettings.presetModeUserValue == 7

        if ((userManualNorm && mNewSettings.presetModeUserValue == 255) || userManualNormMenu)
            presetMode = 4

        Log.i(TAG, "sendVehicleSettings: File id: ${mNewSettings.id} , File Position: ${mNewSettings.settingPosition}")

        // A user value of 255 is undefined, the file value is taken instead
        val ktrc: Int =     mNewSettings.ktrcUserValue.takeIf { it != 255 } ?:
        mNewSettings.ktrcValue ?: mNewSettings.ktrcUserValue

        //send value only when needed Vs UserValue or change in Preset Mode
        var ktrcVsUserTo = if (vehicleSettings.ktrcValue?.let { it == ktrc  } == true || presetMode != 4) 0 else ktrc


        // Resolution example: user value 255 and file value 3 gives 3, while user value 1 gives 1
        // whatever the file holds. User 255 with a null file value leaves 255, which the mapping
        // below turns into 0. Like ktrc, this field is zeroed unless presetMode is 4.
        val powerMode: Int =    mNewSettings.powerModeUserValue.takeIf { it != 255 } ?:
        mNewSettings.powerModeValue ?: mNewSettings.powerModeUserValue
        //send value only when needed Vs UserValue or change in Preset Mode
        var powerModeVsUserTo = if (vehicleSettings.powerModeValue?.let { it == powerMode } == true || presetMode != 4) 0 else powerMode


        // Unlike ktrc and power mode, this field is not gated by presetMode. A null cluster value
        // never counts as equal, so the resolved value is sent. Example: cluster kqs 1 and
        // resolved 1 gives 0; cluster 1 and resolved 2 gives 2.
        val kqs: Int =          mNewSettings.kqsUserValue.takeIf { it != 255 } ?:
        mNewSettings.kqsValue ?: mNewSettings.kqsUserValue
        //send value only when needed Vs UserValue
        var kqsVsUserTo = if (vehicleSettings.kqsValue?.let { it == kqs } == true) 0 else kqs


        val kebc: Int =         mNewSettings.kebcUserValue.takeIf { it != 255 } ?:
            mNewSettings.kebcValue ?: mNewSettings.kebcUserValue
        //send value only when needed Vs UserValue
        val kebcToCompare: Int? = if (vehicleSettings.kebcValue?.let { it == 2 } == true) 2 else vehicleSettings.kebcValue
        var kebcVsUserTo = if ( kebcToCompare?.let { it == kebc } == true) 0 else kebc

        // A changed kebc of 2 is written as 3 for every model id except 7. Example: mModel id 8,
        // cluster kebc 1 and file kebc 2 sends 3. A 2 that matches the cluster is already 0 and is
        // left alone.
        if (kebcVsUserTo == 2 && mModel.modelID != 7) kebcVsUserTo = 3

        val loadAdj: Int =      mNewSettings.loadAdjustmentUserValue.takeIf { it != 255 } ?:
        mNewSettings.loadAdjustmentValue ?: mNewSettings.loadAdjustmentUserValue
        //send value only when needed Vs UserValue
        var loadAdjVsUserTo = if (vehicleSettings.loadAdjustmentValue?.let { it == loadAdj } == true) 0 else loadAdj

        val preLoadFork: Int =  mNewSettings.preloadModeUserValue.takeIf { it != 255 } ?:
        mNewSettings.preloadModeValue ?: mNewSettings.preloadModeUserValue
        //send value only when needed Vs UserValue
        var preLoadForkVsUserTo = if (vehicleSettings.preloadModeValue?.let { it == preLoadFork } == true) 0 else preLoadFork

        Log.i(TAG, "Presert Mode: Old: ${vehicleSettings.presetModeValue}, New: ${mNewSettings.presetModeUserValue}")

        // preset is the resolved preset value and is distinct from presetMode above. presetMode
        // decides the per-field gating; preset, together with presetVsUserTo, decides which PDU
        // form is built.
        val preset: Int =       mNewSettings.presetModeUserValue.takeIf { it != 255 } ?:
        mNewSettings.presetModeValue ?: mNewSettings.presetModeUserValue
        //send value only when needed Vs UserValue
        var presetVsUserTo = if (vehicleSettings.presetModeValue?.let { it == preset } == true) 0 else preset

        // KECS and the four suspension fields below are zeroed unless presetMode is 4, like ktrc
        // and power mode.
        val kecs: Int =         mNewSettings.kecsModeUserValue.takeIf { it != 255 } ?:
        mNewSettings.kecsModeValue ?: mNewSettings.kecsModeUserValue
        //send value only when needed Vs UserValue or change in Preset Mode
        var kecsVsUserTo = if (vehicleSettings.kecsModeValue?.let { it == kecs } == true || presetMode != 4) 0 else kecs

        val frComp: Int =       mNewSettings.frCompUserValue.takeIf { it != 255 } ?:
        mNewSettings.frCompValue ?: mNewSettings.frCompUserValue
        //send value only when needed Vs UserValue or change in Preset Mode
        var frCompVsUserTo = if (vehicleSettings.frCompValue?.let { it == frComp } == true || presetMode != 4) 0 else frComp

        val frTens: Int =       mNewSettings.frTensUserValue.takeIf { it != 255 } ?:
        mNewSettings.frTensValue ?: mNewSettings.frTensUserValue
        //send value only when needed Vs UserValue or change in Preset Mode
        var frTensVsUserTo = if (vehicleSettings.frTensValue?.let { it == frTens } == true || presetMode != 4) 0 else frTens

        val rrComp: Int =       mNewSettings.rrCompUserValue.takeIf { it != 255 } ?:
        mNewSettings.rrCompValue ?: mNewSettings.rrCompUserValue
        //send value only when needed Vs UserValue or change in Preset Mode
        var rrCompVsUserTo = if (vehicleSettings.rrCompValue?.let { it == rrComp } == true || presetMode != 4) 0 else rrComp

        val rrTens: Int =       mNewSettings.rrTensUserValue.takeIf { it != 255 } ?:
        mNewSettings.rrTensValue ?: mNewSettings.rrTensUserValue
        //send value only when needed Vs UserValue or change in Preset Mode
        var rrTensVsUserTo = if (vehicleSettings.rrTensValue?.let { it == rrTens } == true || presetMode != 4) 0 else rrTens

        val riderMode: Int =    mNewSettings.riderModeUserValue.takeIf { it != 255 } ?:
        mNewSettings.riderModeValue ?: mNewSettings.riderModeUserValue
        //send value only when needed Vs UserValue
        var riderModeVsUserTo = if (vehicleSettings.riderModeValue?.let { it == riderMode } == true) 0 else riderMode

        val rainMode: Int =     mNewSettings.rainModeUserValue.takeIf { it != 255 } ?:
        mNewSettings.rainModeValue ?: mNewSettings.rainModeUserValue
        //send value only when needed Vs UserValue
        var rainModeVsUserTo = if (vehicleSettings.rainModeValue?.let { it == rainMode } == true) 0 else rainMode

        // Undefined values (255) are sent as 0
        if (ktrcVsUserTo == 255) ktrcVsUserTo = 0
        // These mappings run after the equality checks, so a resolved 255 that differs from the
        // cluster still goes out as 0.
        if (powerModeVsUserTo == 255) powerModeVsUserTo = 0
        if (kqsVsUserTo == 255) kqsVsUserTo = 0
        if (kebcVsUserTo == 255) kebcVsUserTo = 0
        if (loadAdjVsUserTo == 255) loadAdjVsUserTo = 0
        if (preLoadForkVsUserTo == 255) preLoadForkVsUserTo = 0
        if (presetVsUserTo == 255) presetVsUserTo = 0
        if (kecsVsUserTo == 255) kecsVsUserTo = 0
        if (frCompVsUserTo == 255) frCompVsUserTo = 0
        if (frTensVsUserTo == 255) frTensVsUserTo = 0
        if (rrCompVsUserTo == 255) rrCompVsUserTo = 0
        if (rrTensVsUserTo == 255) rrTensVsUserTo = 0
        if (riderModeVsUserTo == 255) riderModeVsUserTo = 0
        if (rainModeVsUserTo == 255) rainModeVsUserTo = 0

        // Construct PDU: KTRC, power mode, KECS and suspension values only go out for presets 4 to 7
        val bikeSettings = if (presetVsUserTo != 4 && preset != 4 && preset != 5 && preset != 6 && preset != 7)
            // Chosen when the resolved preset is outside 4 to 7 and presetVsUserTo is not 4.
            // Example: file preset 2 against cluster preset 3 gives presetVsUserTo 2, so this form
            // is used and ktrc, power mode, KECS and suspension go out as 0 whatever was computed.
            PduChangeVehicleSettings(0,
                                    0,
                                    kqsVsUserTo,
                                    kebcVsUserTo,
                                    0,
                                    loadAdjVsUserTo,
                                    preLoadForkVsUserTo,
                                    presetVsUserTo,
                                    0,
                                    0,
                                    0,
                                    0,
                                    0,
                                    riderModeVsUserTo,
                                    rainModeVsUserTo)
        else
            PduChangeVehicleSettings( ktrcVsUserTo,
                                    powerModeVsUserTo,
                                    kqsVsUserTo,
                                    kebcVsUserTo,
                                    0,
                                    loadAdjVsUserTo,
                                    preLoadForkVsUserTo,
                                    presetVsUserTo,
                                    kecsVsUserTo,
                                    frCompVsUserTo,
                                    frTensVsUserTo,
                                    rrCompVsUserTo,
                                    rrTensVsUserTo,
                                    riderModeVsUserTo,
                                    rainModeVsUserTo)

        Log.i(TAG, "SENDING SETTINGS: Formed pdu: " + bikeSettings)

        // Both reply subscriptions are in place before the writes below. Whichever arrives first,
        // a confirmation or an error with code 3, sets mResponseProcessed and decides the outcome.
        subscribeToError()
        subscribeToConfirmation(mModel, mNewSettings.id )

        ControlPointCharacteristicsManager.writePduChangeVehicleSettings(bikeSettings)
        // Written right after the change PDU, with a space put in front of the stored file name.
        ControlPointCharacteristicsManager.writePduBikeSettingsFileName(PduBikeSettingsFileName(" "+ mNewSettings.fileNameValue))
        // Both callbacks fire as soon as the writes are issued. Completion or denial is reported
        // later by the subscriptions set up above.
        mListener.onVehicleSettingsSendSuccess()
        mListener.onWaitingForVehicleSettingsResponse()
    }



    /**
     * Only error code 3 is acted on. Other error PDUs pass the filter and are ignored, leaving the
     * wait open.
     */
    private fun subscribeToError() {
        Log.i(TAG, "subscribeToError")
        DataSourceCharacteristicManager.rxPduError.asObservable()
                .filter { !mResponseProcessed }
                .subscribe { pduError ->
                    if (pduError.errorCode == 3) {
                        mResponseProcessed = true
                        Log.e(TAG, "Change Vehicle Settings Rejected")
                        mListener.onAccessDeniedResponse()
                    }
                }
    }


    /**
     * Any confirmation PDU counts as success; its contents are not read. User values are stored
     * for the file only when its id is non-null, then the listener is told the send is complete.
     */
    private fun subscribeToConfirmation(model: VehicleModel, id: Int?) {
        Log.i(TAG, "subscribeToConfirmation")
        DataSourceCharacteristicManager.rxPduConfirmation.asObservable()
                .filter { !mResponseProcessed }
                .subscribe { pduConfirmation: PduConfirmation? ->
                    //Processing response
                        mResponseProcessed = true
                        id?.let { fileId ->
                            VehicleSettingsRepository.storeUserValues(model, fileId)
                        }
                        Log.i(TAG, "Change Vehicle Settings Confirmed")
                        mListener.onSendVehicleSettingsComplete()
                }
    }


    /**
     * take(1) ends the subscription after the first PDU, and mGSettingsProcessed also lets only
     * that PDU through.
     * requestVehicleStatus runs even when no paired model exists to store the settings for.
     */
    private fun subscribeToGeneralSettings() {
        Log.i(TAG, "subscribeToGeneralSettings")
        mGSettingsDisposable = DataSourceCharacteristicManager.rxPduGeneralSettings.asObservable()
                .take(1)
                .subscribe { pduGeneralSettings: PduGeneralSettings? ->
                    if (!mGSettingsProcessed) {
                        mGSettingsProcessed = true
                        // Saved before requestVehicleStatus runs, which reads the distance and
                        // speed unit from GeneralSettingsRepository.
                        VehicleModelDataSource.getLastVehicleModelPaired()?.let {
                            Log.i(TAG, "Saving General Settings")
                            GeneralSettingsRepository
                                    .updateGeneralSettingsFor(it, pduGeneralSettings as GeneralSettingsInterface)
                        }
                        requestVehicleStatus()
                    }
                }
    }

    /**
     * Only writes the request; the reply reaches the take(1) subscription made in init.
     */
    private fun requestGeneralSettings() {
        Log.i(TAG, "Requesting Genera Settings")
        ControlPointCharacteristicsManager.writePduRequestGeneralSettings()
    }
}
