/*
 * Drives the main screen from the Bluetooth connection state and the connected vehicle model.
 * onCreate checks the adapter, then either asks the UI listener to turn Bluetooth on or runs the
 * setup, device lookup and connect chain, starts scanning, and subscribes to connection-state
 * changes. Each CONNECTED event requests the vehicle model, writes the phone name and saves the
 * last position; every event then re-evaluates which screen to show. A received model triggers a
 * cluster info lookup and a settings sync: the shared-preference flag decides whether to check for
 * a stored settings file, which leads either to a BLE settings request or to a new DB entry that
 * sets the flag. The sync steps report back through the listener interfaces this class implements,
 * and the UI is reached only through mListener, which setListener must provide.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.main

import android.location.Location
import android.os.Bundle
import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.PositionManager
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettings
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.main.MainExecutor
import com.tordevo.kawasaki.rideology.domain.executors.vehicle_information.VehicleInformationExecutor
import com.tordevo.kawasaki.rideology.domain.executors.vehicle_settings.VehicleSettingsExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.AdapterDisableUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ConnectUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.GetDeviceUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.GetVehicleModelPduUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.GetVehicleModelPduUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ObserveConnectionStateUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.SetupUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoClusterUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoClusterUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.SaveLastVehiclePositionUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.SaveLastVehiclePositionUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.CreateDefaultVehicleSettingsUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.CreateDefaultVehicleSettingsUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.ExistVehicleSettingsFileUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.ExistVehicleSettingsFileUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.GetSettingsUpdatedForModelSharedPrefUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.GetSettingsUpdatedForModelSharedPrefUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.GetVehicleSettingsBleUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.GetVehicleSettingsBleUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.MainManagerListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.SetSettingsUpdatedForModelSharedPrefUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.SetSettingsUpdatedForModelSharedPrefUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.UpdateVehicleSettingsDBUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.UpdateVehicleSettingsDBUseCaseListener
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.vehicle_settings.VehicleSettingsPresenter

import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver

/**
 * Each use case is built with this presenter as its listener, so each result comes back as one of
 * the override methods below, run from whichever executor the use case was given.
 */
class MainPresenter : AbstractPresenter(),
    GetVehicleModelPduUseCaseListener, GetVehicleInfoClusterUseCaseListener,
    GetVehicleSettingsBleUseCaseListener, ExistVehicleSettingsFileUseCaseListener,
    UpdateVehicleSettingsDBUseCaseListener, SaveLastVehiclePositionUseCaseListener,
    CreateDefaultVehicleSettingsUseCaseListener, SetSettingsUpdatedForModelSharedPrefUseCaseListener,
    GetSettingsUpdatedForModelSharedPrefUseCaseListener, MainManagerListener {

    /**
     * Stays null until setListener is called. Most navigation calls check it first, but
     * AdapterUseCaseObserver dereferences it with !!, so setListener must run before onCreate's
     * adapter check reports a disabled adapter.
     */
    private var mListener: MainPresenterListener? = null
    /**
     * Makes only the first onCreate on this instance call determineInitialScreen directly; later
     * onCreate calls depend on connection-state events to pick the screen.
     */
    private var mFirstLaunch: Boolean = true
    /**
     * Cleared the first time determineInitialScreen sees CONNECTED, and never set back to true
     * here. Later CONNECTED evaluations therefore leave navigation untouched.
     */
    private var mFirstConnection: Boolean = true
    private val adapterUseCase = AdapterDisableUseCase()
    private val setupUseCase = SetupUseCase()
    private val connectUseCase = ConnectUseCase()
    private val connectionStateUseCase = ObserveConnectionStateUseCase()
    private val deviceUseCase = GetDeviceUseCase()
    /**
     * Holds the live subscription so that a repeated onCreate can dispose the old one before
     * subscribing again, and onDestroy can end it.
     */
    private var connectionStateObserver: ConnectionStateObserver? = null

    /**
     * One instance is reused for every CONNECTED event; its outcome arrives at
     * onVehicleModelReceived or onVehicleModelNotReceived.
     */
    val interactorVehicleModel: GetVehicleModelPduUseCase =
        GetVehicleModelPduUseCase(this, MainExecutor.getInstance())

    companion object {
        // Passed as the file id when checking for a stored settings file in
        // onGetSettingsUpdatedSuccess.
        private const val FIRST_ID: Int = 0
        private const val TAG: String = "MainPresenter"
    }

    /**
     * Order matters: the adapter check may begin the setup chain, the old state subscription is
     * dropped before the new one starts so events are not handled twice, and the initial screen is
     * chosen from the current state only on the first launch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")

        adapterUseCase.execute(AdapterUseCaseObserver(), null)
        BLEManagerDataRepository.startScanning(5)
        //observeConnectionState
        connectionStateObserver?.dispose()
        val stateObserver = ConnectionStateObserver()
        connectionStateObserver = stateObserver
        connectionStateUseCase.execute(stateObserver, null)

        if (mFirstLaunch) {
            determineInitialScreen()

            mFirstLaunch = false


        }

        // register as main listener of the vehicle settings presenter
        VehicleSettingsPresenter.mainListener = this


    }

    override fun onStart() {
        Log.i(TAG, "onStart")

    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        // Logs the raw BLEManager state, which is separate from the state stream the observer
        // receives.
        Log.i(TAG, "Conection state: " + BLEManager.state.get())
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        // Disposing ends state handling for this instance, so no further model requests or
        // navigation come from it after destruction.
        connectionStateObserver?.dispose()
        connectionStateObserver = null
        // Cleared only if it still points at this instance, so a presenter that registered itself
        // later keeps its registration.
        if (VehicleSettingsPresenter.mainListener === this) VehicleSettingsPresenter.mainListener = null
    }

    // from MainManagerListener
    override fun onChangeToTuningPage() {
        Log.i(TAG, "onChangeToTuningPage")
        // Reached through VehicleSettingsPresenter.mainListener; like the other navigation helpers
        // it does nothing when no UI listener is set.
        setTunningSelected()
    }

    // from GetVehicleModelPduUseCaseListener
    override fun onVehicleModelNotReceived() {
        Log.i(TAG, "onVehicleModelNotReceived")
    }

    // from GetVehicleModelPduUseCaseListener
    override fun onVehicleModelReceived(model: VehicleModel) {
        // Model ID 255 stops the chain here with an error log. Any other ID starts two separate
        // requests: the cluster info lookup and the shared-preference flag read.
        Log.i(TAG, "onVehicleModelReceived: model= " + model.commercialName)

        // if we have a valid vehicle model, then proceed with the cluster info and the settings sync
        if (model.modelID != 255) {

            // get vehicle information of this model from DB
            GetVehicleInfoClusterUseCase(model, this, VehicleInformationExecutor.getInstance()).execute()

            // The flag value comes back in onGetSettingsUpdatedSuccess, which decides whether to
            // go on to the file check.
            reqestSettingsUpdateSharedPreferencesFor(model)
        }
        else Log.e(TAG, "onVehicleModelReceived: Invalid model ID")

    }

    // from GetVehicleInfoClusterUseCaseListener
    override fun onVehicleInfoFoundFromCluster(information: VehicleInformationInterface) {
        // The cluster information is only logged; this class keeps none of it.
        Log.i(TAG, "onVehicleInfoFoundFromCluster")
    }

    // from GetVehicleInfoClusterUseCaseListener
    override fun onVehicleInfoNotFoundFromCluster() {
        Log.i(TAG, "onVehicleInfoNotFoundFromCluster")
    }

    // from GetVehicleSettingsBleUseCaseListener
    override fun onVehicleSettingsNotReceived() {
        Log.i(TAG, "onVehicleSettingsNotReceived")
    }

    // from GetVehicleSettingsBleUseCaseListener
    override fun onVehicleSettingsReceived(settings: VehicleSettingsInterface, model: VehicleModel) {
        // Settings arriving over BLE are only logged here; nothing in this class stores them.
        Log.i(TAG, "onVehicleSettingsReceived")
    }

    // from GetVehicleSettingsBleUseCaseListener
    override fun onNoConnectionAvailableForRequest() {
        // Only logged; the request is not retried.
        Log.i(TAG, "onNoConnectionAvailableForRequest")
    }

    // from UpdateVehicleSettingsDBUseCaseListener
    override fun onVehicleSettingsStored(fileId: Int, model: VehicleModel) {
        // Reached after the DB write made in onVehicleSettingsFileNotFound. Setting the flag means
        // the next time this model arrives, onGetSettingsUpdatedSuccess gets true and skips the
        // file check.
        Log.i(TAG, "onVehicleSettingsStored")
        // mark the settings of this model as updated in shared preferences
        setSettingsUpdateSharedPreferencesFor(model)

        VehicleSettingsRepository.rxVehicleSettingsStored.set(true)
    }

    // from UpdateVehicleSettingsDBUseCaseListener
    override fun onStopYourBikeToSendVehicleSettings() {
        Log.i(TAG, "onStopYourBikeToSendVehicleSettings")
    }

    // from ExistVehicleSettingsFileUseCaseListener
    override fun onVehicleSettingsFileFound(model: VehicleModel, vs: VehicleSettingsInterface) {
        // A stored file leads only to a BLE request; the DB is not written on this path.
        Log.i(TAG, "onVehicleSettingsFileFound for model: " + model.modelID)
        requestVehicleSettings()
    }

    // from ExistVehicleSettingsFileUseCaseListener
    override fun onVehicleSettingsFileNotFound(model: VehicleModel) {
        // A fresh VehicleSettings is written for the model; no BLE request follows on this path,
        // and the result comes back in onVehicleSettingsStored.
        Log.i(TAG, "onVehicleSettingsFileNotFound for model: " + model.modelID)
        // store a new settings file for this model in the DB
        UpdateVehicleSettingsDBUseCase(VehicleSettings(), model, this, MainExecutor.getInstance()).execute()
    }

    // from CreateDefaultVehicleSettingsUseCaseListener
    override fun onDefaultVehicleSettingsFileCreated() {
        // Because determineInitialScreen's disconnected branch creates defaults, that branch can
        // also end in this BLE request.
        Log.i(TAG, "onInitialDefaultVehicleSettingsFileCreated")
        // after created successfuly, now we should request it from BLE
        requestVehicleSettings()
    }

    // from CreateDefaultVehicleSettingsUseCaseListener
    override fun onDefaultVehicleSettingsUpdated(settings: VehicleSettingsInterface) {
        Log.i(TAG, "onDefaultVehicleSettingsUpdated")
    }

    /*
        Requests the VehicleSettings file over BLE using the GetVehicleSettingsBleUseCase
     */
    private fun requestVehicleSettings() {
        Log.i(TAG, "requestVehicleSettings")
        // A new use case object is created for each request and run on VehicleSettingsExecutor;
        // results return through the GetVehicleSettingsBleUseCaseListener methods above.
        val interactorSettings = GetVehicleSettingsBleUseCase(this, VehicleSettingsExecutor.getInstance())
        Log.i(TAG, "interactorSettings.GetVehicleSettingsBleUseCase")
        interactorSettings.execute()
    }



    // from SaveLastVehiclePositionUseCaseListener
    override fun onVehiclePositionSaveSuccess() {
        // Position saving is fire-and-forget: both outcomes are only logged.
        Log.i(TAG, "onVehiclePositionSaveSuccess")
    }

    // from SaveLastVehiclePositionUseCaseListener
    override fun onVehiclePositionSaveFail() {
        Log.e(TAG, "onVehiclePositionSaveFail")
    }

    // from CreateDefaultVehicleSettingsUseCaseListener
    override fun onInitialDefaultVehicleSettingsCreationSuccess() {
        // Outcomes of default creation other than onDefaultVehicleSettingsFileCreated are only
        // logged and trigger nothing further.
        Log.i(TAG, "onInitialDefaultVehicleSettingsCreationSuccess")
    }

    // from CreateDefaultVehicleSettingsUseCaseListener
    override fun onInitialDefaultVehicleSettingsCreationFails() {
        Log.i(TAG, "onInitialDefaultVehicleSettingsCreationFails")
    }

    // from SetSettingsUpdatedForModelSharedPrefUseCaseListener
    override fun onSettingsUpdateForModelSuccess() {
        // Both outcomes of writing the flag are only logged; a failed write is not retried.
        Log.i(TAG, "onSettingsUpdateForModelSuccess")
    }

    // from SetSettingsUpdatedForModelSharedPrefUseCaseListener
    override fun onSettingsUpdateForModelFailed() {
        Log.i(TAG, "onSettingsUpdateForModelFailed")
    }

    // from GetSettingsUpdatedForModelSharedPrefUseCaseListener
    override fun onGetSettingsUpdatedSuccess(settingsUpdated: Boolean, model: VehicleModel) {
        // Only a valid model (id other than 255) whose settings are not yet marked updated goes on
        // to the file check. Otherwise nothing happens.
        if (model.modelID != 255 && !settingsUpdated) {
            // proceed to check if the user has a stored copy of that model
            ExistVehicleSettingsFileUseCase(model, FIRST_ID, VehicleSettings(), this, MainExecutor.getInstance()).execute()
            // Logged after execute has been called.
            Log.i(TAG, "ExistVehicleSettingsFileUseCase")
        }
    }

    /**
     * Replaces any earlier listener; this method has no way to clear it back to null.
     */
    fun setListener(listener: MainPresenterListener) {
        Log.i(TAG, "setListener")
        this.mListener = listener
    }

    /**
     * This and the three helpers below only forward to the UI listener and do nothing while it is
     * null.
     */
    fun setVehicleInfo() {
        Log.i(TAG, "setVehicleInfoSelected")
        if (mListener != null)
            mListener!!.onShowVehicleInfo()
    }

    fun setTripLog() {
        Log.i(TAG, "setTripLogSelected")
        if (mListener != null)
            mListener!!.onShowTripLog()

    }

    /**
     * Also called from onChangeToTuningPage when the settings presenter asks for the tuning page.
     */
    fun setTunningSelected() {
        Log.i(TAG, "setSettingsSelected")

        if (mListener != null) {
            mListener!!.onShowTuning()
        }
    }

    fun setSettingsSelected() {
        Log.i(TAG, "setSettingsSelected")

        if (mListener != null) {
            mListener!!.onShowSettings()
        }
    }

    // ********* OBSERVERS ************ //

    inner class AdapterUseCaseObserver : DisposableSingleObserver<Boolean>() {

        /**
         * true means the adapter is disabled. In that case setup is not started here, so the
         * setup, device and connect chain begins only when the adapter is already on, or when
         * setupBLE is called from elsewhere.
         */
        override fun onSuccess(disabled: Boolean) {
            Log.i("AdapterUseCaseObserver", "onSuccess")
            // turn bluetooth on if necessary while we proceed with other tasks
            if (disabled) {
                mListener!!.requestEnableBLE()
            } else setupBLE()
        }

        override fun onError(e: Throwable) {
            // After an error neither the enable request nor setup happens.
            Log.e(TAG, "onError: ", e)
        }
    }

    inner class SetupUseCaseObserver : DisposableCompletableObserver() {

        override fun onComplete() {
            // The device lookup waits for setup to complete. Errors from setup and device lookup
            // are logged, which ends the chain.
            deviceUseCase.execute(DeviceObserver(), null)
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "onError: ", e)
        }
    }

    inner class ConnectionStateObserver : DisposableObserver<BLEConnectionState>() {

        /**
         * Runs for every state change. Only CONNECTED triggers the model request, phone name write
         * and position save; the DISCONNECTING branch is empty. determineInitialScreen then runs
         * for every state, but it acts only on CONNECTED and DISCONNECTED.
         */
        override fun onNext(state: BLEConnectionState) {
            Log.i(TAG, "onStateChange: " + state)
            if (state == BLEConnectionState.CONNECTED){
                // check if we have a new vehicle model connected, so we will get the data from DB
                interactorVehicleModel.execute()
                // Sent right after the model request is issued, without waiting for its result.
                ControlPointCharacteristicsManager.writePhoneName()
                // Uses the last paired model, not the one just connected.
                saveLastVehiclePosition()
            } else if (state == BLEConnectionState.DISCONNECTING){
            }
            determineInitialScreen()
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "onError: ", e)
        }

        /**
         * Completion is ignored and nothing resubscribes, so state handling ends until the next
         * onCreate.
         */
        override fun onComplete() {
            //Nothing todo
        }
    }

    inner class DeviceObserver : DisposableSingleObserver<BLEDevice>() {

        override fun onSuccess(device: BLEDevice) {
            Log.i(TAG, "DeviceObserver: onSuccess")
            // An empty address ends the chain silently; no connect attempt is made and nothing is
            // logged.
            if (!device.address.isEmpty()) {
                connectUseCase.execute(ConnectObserver(), null)
            }
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "onError: ", e)
        }
    }

    inner class ConnectObserver : DisposableSingleObserver<Boolean>() {

        /**
         * The success value is ignored; this class reacts to a connection only through
         * ConnectionStateObserver.
         */
        override fun onSuccess(success: Boolean) {
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "onError: ", e)
        }
    }

    // auxiliar
    fun setupBLE() {
        // Completion continues in SetupUseCaseObserver, then DeviceObserver, then ConnectObserver.
        setupUseCase.execute(SetupUseCaseObserver())
    }

    // determine the screen to show depending on the BLE connection state and the vehicle model
    private fun determineInitialScreen() {

        // Starts as the no-model value 255. The connected branch replaces it with the connected
        // model, the disconnected branch with the last paired model.
        var model: VehicleModel = VehicleModel(255)

        // Read with default 255. It only gates the disconnected branch: when a stored id other
        // than 255 exists, a DISCONNECTED state leads to no navigation and no default settings.
        val idLastConnectedModel: Int = SharedPreferencesManager.get("VehicleModelDataSource", 255) as Int
        // get connection state to know if BLE is connected or disconnected
        val connectionState = BLEManagerDataRepository.getConnectionState()
        // Example: DISCONNECTED with a stored id of 4 logs here and then matches neither branch.
        Log.e("MainPresenter", "determineInitialScreen idLastConnectedModel= $idLastConnectedModel connectionState= $connectionState")
        // if BLE IS CONNECTED  then determine the screen by using the model
        if (connectionState == BLEConnectionState.CONNECTED){
            // The connected branch takes its model from the data source and ignores the stored id.
            model = VehicleModelDataSource.currentVehicleModelConnected
            when(model.modelID){
                // IDs 0 to 8 count as supported models; any other ID, including 255, takes the
                // else branch, which never unblocks navigation.
                0, 1, 2, 3, 4, 5, 6, 7, 8 ->{
                    Log.e("MainPresenter", "CONNECTED - YES MODEL ${model.commercialName}")
                    // Only the first connected evaluation navigates. Example: connect with model
                    // 3, disconnect and reconnect, and the second CONNECTED leaves the current
                    // screen as it is.
                    if (mFirstConnection) {
                        mFirstConnection = false
                        // Order: show vehicle info, unblock navigation, then select the tab.
                        if (mListener != null) mListener!!.onShowVehicleInfo()
                        if (mListener != null) mListener!!.onUnblockNavigation()
                        if (mListener != null) mListener!!.onSelectVehicleInformation()
                    }
                }
                else ->{
                    // Same as the supported case except onUnblockNavigation is not called.
                    Log.e("MainPresenter", "CONNECTED - NO MODEL")
                    if (mFirstConnection) {
                        mFirstConnection = false
                        if (mListener != null) mListener!!.onShowVehicleInfo()
                        if (mListener != null) mListener!!.onSelectVehicleInformation()
                    }
                }
            }
        }
        // if BLE IS DISCONNECTED and no last connected model id is stored, use the last paired model
        else if ((connectionState == BLEConnectionState.DISCONNECTED) && (idLastConnectedModel == 255)){
            // A null last paired model keeps 255. Default settings are then requested for whatever
            // model results, 255 included, before its ID is checked.
            if (VehicleModelDataSource.lastVehicleModelPaired != null) model = VehicleModelDataSource.lastVehicleModelPaired!!

            // create the default vehicle settings file for this model
            createDefaultVehicleSettingsIfNeeded(model)

            // Unlike the connected branch, this one is not guarded by mFirstConnection and
            // navigates every time it runs.
            when(model.modelID){
                0, 1, 2, 3, 4, 5, 6, 7, 8 -> {
                    Log.i("MainPresenter", "DISCONNECTED - YES MODEL: ${model.commercialName}")
                    // Navigate to vehicle Information and unblock navigation
                    if (mListener != null) mListener!!.onShowVehicleInfo()
                    if (mListener != null) mListener!!.onUnblockNavigation()
                    if (mListener != null) mListener!!.onSelectVehicleInformation()
                }
                else ->{
                    // the last model paired is not supported, navigation stays blocked
                    Log.i("MainPresenter", "DISCONNECTED - NO MODEL")
                    // The tab is shown but navigation is never unblocked for an unsupported or
                    // missing model.
                    if (mListener != null) mListener!!.onShowVehicleInfo()
                    if (mListener != null) mListener!!.onSelectVehicleInformation()
                }
            }
        }
    }

    /**
     * Both a last paired model and a last known location are required; if either is missing, only
     * an error is logged and nothing is saved.
     */
    private fun saveLastVehiclePosition() {
        Log.i(TAG, "saveLastVehiclePosition")
        // get the last known location and store it on database when bluetooth is connected
        val model  = VehicleModelDataSource.lastVehicleModelPaired
        if (model != null) {
            // The stored value is cast to a nullable Location, so a missing location leads to the
            // else log.
            val location = PositionManager.lastLocation.get() as Location? // get last known position
            if(location != null){
                SaveLastVehiclePositionUseCase(model, location.latitude, location.longitude, this, MainExecutor.getInstance()).execute()
            }
            else Log.e(TAG, "Error: no location available to save last vehicle position")
        }
        else Log.e(TAG, "Error: no model stored to save last vehicle position")

    }

    /**
     * The method checks nothing itself; it always runs the use case with a fresh VehicleSettings
     * and the literal 1, where the file check in onGetSettingsUpdatedSuccess passes FIRST_ID.
     */
    private fun createDefaultVehicleSettingsIfNeeded(model: VehicleModel) {
        // create the default Vehicle Settings for this vehicle Model
        val settings = VehicleSettings()
        CreateDefaultVehicleSettingsUseCase(model, 1, settings, this, VehicleSettingsExecutor.getInstance()).execute()
    }

    /**
     * The flag read for this model returns through onGetSettingsUpdatedSuccess on
     * VehicleSettingsExecutor.
     */
    fun reqestSettingsUpdateSharedPreferencesFor(model: VehicleModel) {
        Log.i(TAG, "reqestSettingsUpdateSharedPreferencesFor: model= " + model.commercialName)
        GetSettingsUpdatedForModelSharedPrefUseCase(model, this, VehicleSettingsExecutor.getInstance()).execute()

    }

    /**
     * Always writes true. The outcome arrives at onSettingsUpdateForModelSuccess or
     * onSettingsUpdateForModelFailed.
     */
    fun setSettingsUpdateSharedPreferencesFor(model: VehicleModel) {
        Log.i(TAG, "setSettingsUpdateSharedPreferencesFor: model= " + model.commercialName)
        SetSettingsUpdatedForModelSharedPrefUseCase(true, model, this, VehicleSettingsExecutor.getInstance()).execute()
    }

}
