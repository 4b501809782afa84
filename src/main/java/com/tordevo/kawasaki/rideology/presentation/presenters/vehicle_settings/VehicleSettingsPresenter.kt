/*
 * Drives the vehicle settings screen. It loads the vehicle model and its stored settings files,
 * applies single-field edits, creates, copies, renames, reorders and deletes files, and sends or
 * downloads settings over BLE, all through use cases run on VehicleSettingsExecutor that report
 * back to this object. Those callbacks never call the view; they post Messages to mHandler, whose
 * callback forwards them to VehicleSettingsPresenterListener and the shared MainManagerListener.
 * Loading is chained: requestModel leads to onVehicleModelFound, which stores mModel and requests
 * the list, and onVehicleSettingsFound then picks mCurrentSettings. Field edits need both mModel
 * and that snapshot.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.vehicle_settings

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettings
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.vehicle_settings.VehicleSettingsExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleModelDataBaseUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleModelDataBaseUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.CopyVehicleSettingsFileUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.CopyVehicleSettingsFileUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.CreateVehicleSettingsFileUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.CreateVehicleSettingsFileUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.DeleteVehicleSettingsFileUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.DeleteVehicleSettingsFileUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.GetLastVehicleSettingsSelectedUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.GetVehicleSettingsBleUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.GetVehicleSettingsBleUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.GetVehicleSettingsDBUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.GetVehicleSettingsDBUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.MainManagerListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.RenameVehicleSettingsFileUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.RenameVehicleSettingsFileUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.SaveLastVehicleSettingsSelectedUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.SaveLastVehicleSettingsSelectedUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.SendVehicleSettingsBLEUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.SendVehicleSettingsBLEUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.UpdateVehicleSettingsDBUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.UpdateVehicleSettingsDBUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileCommentsUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileCommentsUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileFrCompUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileFrCompUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileFrTensUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileFrTensUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKEBCUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKEBCUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKECSModeUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKECSModeUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKLCMUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKLCMUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKQSUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKQSUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKTRCUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileKTRCUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileLoadAdjustmentUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileLoadAdjustmentUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFilePositionUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFilePositionUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFilePowerModeUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFilePowerModeUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFilePreloadModeUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFilePreloadModeUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFilePresetModeUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileRainModeUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileRainModeUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileRiderModeUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileRiderModeUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileRrCompUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileRrCompUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileRrTensUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings.update_setting.UpdateVehicleSettingsFileRrTensUseCaseListener
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter
import io.reactivex.disposables.CompositeDisposable

/**
 * One presenter is the listener for every use case it starts, so each result arrives as one of the
 * overrides below, and several of them only log. Call setListener before results arrive, because
 * handler branches drop view updates while mListener is null.
 */
class VehicleSettingsPresenter : AbstractPresenter(),
    GetVehicleModelDataBaseUseCaseListener,
    GetVehicleSettingsBleUseCaseListener,
    UpdateVehicleSettingsDBUseCaseListener,
    GetVehicleSettingsDBUseCaseListener,
    CreateVehicleSettingsFileUseCaseListener,
    DeleteVehicleSettingsFileUseCaseListener,
    RenameVehicleSettingsFileUseCaseListener,
    CopyVehicleSettingsFileUseCaseListener,
    UpdateVehicleSettingsFileCommentsUseCaseListener,
    UpdateVehicleSettingsFileFrCompUseCaseListener,
    UpdateVehicleSettingsFileFrTensUseCaseListener,
    UpdateVehicleSettingsFileKEBCUseCaseListener,
    UpdateVehicleSettingsFileKECSModeUseCaseListener,
    UpdateVehicleSettingsFileKLCMUseCaseListener,
    UpdateVehicleSettingsFileKQSUseCaseListener,
    UpdateVehicleSettingsFileKTRCUseCaseListener,
    UpdateVehicleSettingsFileLoadAdjustmentUseCaseListener,
    UpdateVehicleSettingsFilePowerModeUseCaseListener,
    UpdateVehicleSettingsFilePreloadModeUseCaseListener,
    UpdateVehicleSettingsFilePresetModeUseCaseListener,
    UpdateVehicleSettingsFileRainModeUseCaseListener,
    UpdateVehicleSettingsFileRiderModeUseCaseListener,
    UpdateVehicleSettingsFileRrCompUseCaseListener,
    UpdateVehicleSettingsFileRrTensUseCaseListener,
    UpdateVehicleSettingsFilePositionUseCaseListener,
    SaveLastVehicleSettingsSelectedUseCaseListener,
    GetLastVehicleSettingsSelectedUseCaseListener,
    SendVehicleSettingsBLEUseCaseListener {

    /**
     * Values shared by all instances. The WHAT_ codes select a branch in mHandler's callback. The
     * field codes travel in arg2 of WHAT_UPDATE_SETTING_VALUE messages and are passed unchanged to
     * onUpdateVehicleSettingValue.
     */
    companion object {
        private const val TAG = "VehicleSettingPresenter"
        /**
         * Sentinel selection. Passed to getVehicleSettingsFromDB, it makes onVehicleSettingsFound
         * take the snapshot at mSelectedSettingsPosition, while the handler shows position
         * FIRST_POSITION instead. It also travels in arg1 of WHAT_UPDATE_SETTING, so it must stay
         * outside the range of real positions.
         */
        private const val INVALID_FIELD = -1
        /**
         * Position used after a successful delete, and whenever the handler receives INVALID_FIELD
         * as the selection.
         */
        private const val FIRST_POSITION = 0

        //KEYS for shared preferences
        private const val KEY_LAST_SELECTED_SETTINGS_ID =
            "LAST_SELECTED_SETTINGS_ID"

        //Handler Messages
        private const val WHAT_UPDATE_SETTING = 1
        private const val WHAT_DELETE_SETTING = 2
        private const val WHAT_PAGE_NOT_AVAILABLE = 3
        private const val WHAT_TIMEOUT_MESSAGE = 4
        private const val WHAT_STOP_YOUR_BIKE = 5
        private const val WHAT_VEHICLE_SETTINGS_REJECTED = 6
        private const val WHAT_WAITING_RESPONSE = 7
        private const val WHAT_ACCESS_DENIED = 8
        private const val WHAT_SETTINGS_COMPLETE = 9
        private const val WHAT_UPDATE_ACTION_BUTTONS = 10
        private const val WHAT_UPDATE_SETTING_VALUE = 11
        private const val WHAT_UPDATE_PRESET = 12
        private const val WHAT_DISABLE_VEHICLE_SETTINGS_INTERFACE = 13
        private const val WHAT_ENABLE_VEHICLE_SETTINGS_INTERFACE = 14
        private const val WHAT_UPDATE_SELECTED_POSITION = 15
        private const val WHAT_PAGE_AVAILABLE = 16
        private const val WHAT_WAITING_RESPONSE_TIMEOUT = 17

        // Indices into the enable-state array
        private const val ENABLE_SEND = 0
        private const val ENABLE_DOWNLOAD = 1
        private const val ENABLE_NAVIGATION = 2

        // fields
        private const val KTRC = 3
        private const val RIDING_MODE = 1
        private const val RR_COMP = 8
        private const val PAYLOAD_MODE = 9
        private const val KECS_MODE = 4
        private const val FR_COMP = 6
        private const val RIDING_SUPPORT = 11
        private const val POWER_MODE = 2
        private const val LOAD_ADJ = 10
        /**
         * COMMENTS is the only field code the handler tests: an update carrying it skips
         * onUpdateVehicleSettingValue and only refreshes the file through onUpdateVehicleSetting.
         * The code 1 is shared by RIDING_MODE and the preset-mode update.
         */
        private const val COMMENTS = 14
        private const val RR_TENS = 7
        private const val FR_TENS = 5
        private const val KQS = 12
        private const val KEBC = 13

        /**
         * Held in the companion object, so it is one value for every presenter instance and
         * outlives any single one. It is read only in the access-denied and settings-complete
         * branches, which ask it to change to the tuning page. Those calls are skipped while it is
         * null.
         */
        var mainListener: MainManagerListener? = null
    }

    /**
     * Snapshot that every single-field update copies from; it is replaced on each
     * WHAT_UPDATE_SETTING_VALUE and WHAT_UPDATE_PRESET, in onVehicleSettingsFound, and when each
     * field update is built on the callback's thread.
     */
    private var mCurrentSettings: VehicleSettingsInterface? = null
    /**
     * View callback target, set through setListener. Every handler branch checks it for null, so
     * messages handled before it is set are logged and dropped, not kept.
     */
    private var mListener: VehicleSettingsPresenterListener? = null
    /**
     * Position used for the snapshot when a reload asks for INVALID_FIELD. It changes only in
     * onLastVehicleSettingsSelectedFound and is reset to 0 after a successful delete. The
     * not-found callback posts 0 to the view but leaves this field as it was.
     */
    private var mSelectedSettingsPosition = 0
    /**
     * Model from the last onVehicleModelFound; null until then and never cleared afterwards. Most
     * public actions that start use cases do nothing while it is null. It also drives the send,
     * download and navigation enable states.
     */
    private var mModel: VehicleModel? = null
    /**
     * Holds the BLE state subscription made in init and the stored-settings subscription made in
     * onCreate. onDestroy disposes it, and RxJava disposes at once anything added to a
     * CompositeDisposable after that, so subscriptions made after onDestroy end immediately.
     */
    private val mDisposables = CompositeDisposable()

    /**
     * The Handler(Callback) constructor binds the handler to the Looper of the thread that
     * constructs the presenter, so that thread must have a Looper; every view and main-listener
     * call is made on it, whichever thread posts. Messages are handled in the order they are sent.
     * It is declared above the init block because Kotlin runs property initializers and init
     * blocks top to bottom, and the init subscription posts to it.
     */
    private var mHandler: Handler = Handler(Handler.Callback { message ->
        when (message.what) {
            WHAT_UPDATE_SETTING -> {
                Log.i(TAG, "handler: WHAT_UPDATE_SETTING")
                // arg1 carries the selection that was given to getVehicleSettingsFromDB. For
                // example, arg1 = -1 after a create or a rename becomes position 0 here, while
                // arg1 = 2 after a reorder is passed through as 2.
                val files = message.obj as ArrayList<VehicleSettingsInterface>
                val selectedPosition = if (message.arg1 == INVALID_FIELD) {
                    FIRST_POSITION
                } else {
                    message.arg1
                }
                // Both are required because onUpdateVehicleSettings takes the model. With either
                // one missing, the list update is dropped, not queued for later.
                if (mListener != null && mModel != null) {
                    mListener!!.onUpdateVehicleSettings(files, mModel!!, selectedPosition)
                }
            }

            WHAT_DELETE_SETTING -> {
                Log.i(TAG, "handler: WHAT_DELETE_SETTING")
                // obj holds the boxed id from onSuccessDeleteVehicleSettingsFile. That method
                // posts this message before starting the reload, so the view removes the file
                // before the reloaded list arrives as its own WHAT_UPDATE_SETTING.
                val deletedId = message.obj as Int
                mListener?.onDeleteVehicleSettingsFile(deletedId)
            }

            WHAT_PAGE_NOT_AVAILABLE -> {

                Log.i(TAG, "Handler: WHAT_PAGE_NOT_AVAILABLE")
                mListener?.onShowPageNotAvailable()
            }

            WHAT_TIMEOUT_MESSAGE -> {
                Log.i(TAG, "Handler: WHAT_TIMEOUT_MESSAGE")
                mListener?.onShowTimeOutMessage()
            }

            WHAT_STOP_YOUR_BIKE -> {
                Log.i(TAG, "Handler: WHAT_STOP_YOUR_BIKE ")
                mListener?.onShowStopYourBike()
            }

            WHAT_VEHICLE_SETTINGS_REJECTED -> {
                Log.i(TAG, "Handler: WHAT_VEHICLE_SETTINGS_REJECTED ")
                val settings = message.obj as VehicleSettingsInterface
                mListener?.onShowSendSettingsRejected(settings)
            }

            WHAT_WAITING_RESPONSE -> {
                Log.i(TAG, "Handler: WHAT_WAITING_RESPONSE  ")
                mListener?.onShowWaitingResponse()
            }

            // This branch and WHAT_SETTINGS_COMPLETE both end a send: they tell the view, then ask
            // the shared main listener to change to the tuning page. If mainListener is null, only
            // the view is told.
            WHAT_ACCESS_DENIED -> {
                Log.i(TAG, "Handler: WHAT_ACCESS_DENIED")
                mListener?.onShowAccessDenied()
                mainListener?.onChangeToTuningPage()
            }

            WHAT_SETTINGS_COMPLETE -> {
                Log.i(TAG, "Handler: WHAT_SETTINGS_COMPLETE")
                mListener?.onShowSettingsComplete()
                mainListener?.onChangeToTuningPage()
            }

            // Posted by each single-field callback after it builds the updated copy: obj is that
            // copy, arg1 is the header id the use case reported, and arg2 is the field code. The
            // copy is stored again as the snapshot here, on the handler's thread, before the view
            // is told.
            WHAT_UPDATE_SETTING_VALUE -> {
                Log.i(TAG, "handler: WHAT_UPDATE_SETTING_VALUE")
                val settings =
                    message.obj as VehicleSettingsInterface
                val headerId = message.arg1
                val field= message.arg2
                Log.i(TAG, "handler: WHAT_UPDATE_SETTING_VALUE $settings")
                if (mListener != null) {
                    setCurrentSettings(settings)
                    // For COMMENTS only the file is refreshed. Every other code, including 1 from
                    // the preset callback, first goes to onUpdateVehicleSettingValue so that
                    // field's value is redrawn.
                    if (field != COMMENTS){
                        mListener!!.onUpdateVehicleSettingValue(settings,field)
                    }
                    // The file to refresh is identified by the header id from arg1, not by
                    // settings.id as in the preset branch.
                    mListener!!.onUpdateVehicleSetting(settings, headerId)
                }
            }

            // Posted after a rider-mode update with the whole settings object the use case
            // returned. The view gets rider-mode enablement, the value redrawn under the
            // RIDING_MODE code, and the file refreshed under its own id rather than a header id
            // from arg1.
            WHAT_UPDATE_PRESET -> {
                Log.i(TAG, "handler: WHAT_UPDATE_PRESET")
                val settings =
                    message.obj as VehicleSettingsInterface
                if (mListener != null) {
                    setCurrentSettings(settings)
                    mListener!!.onSetRiderModeEnable(settings)
                    mListener!!.onUpdateVehicleSettingValue(settings, RIDING_MODE)
                    // settings.id must be non-null here, since the !! throws otherwise.
                    mListener!!.onUpdateVehicleSetting(settings, settings.id!!)
                }
            }

            WHAT_DISABLE_VEHICLE_SETTINGS_INTERFACE -> {
                Log.i(TAG, "Handler: WHAT_DISABLE_VEHICLE_SETTINGS_INTERFACE")
                mListener?.onDisableVehicleSettingsUI()
            }

            WHAT_ENABLE_VEHICLE_SETTINGS_INTERFACE -> {
                Log.i(TAG, "Handler: WHAT_ENABLE_VEHICLE_SETTINGS_INTERFACE")
                // obj is the Boolean array built in init or onVehicleModelFound, read by the
                // ENABLE_ indices. It must hold at least three entries, in the order send,
                // download, navigation.
                val state = message.obj as Array<Boolean>
                mListener?.onEnableVehicleSettingsUI(state[ENABLE_SEND], state[ENABLE_DOWNLOAD], state[ENABLE_NAVIGATION])
            }

            WHAT_UPDATE_SELECTED_POSITION -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_SELECTED_POSITION")
                val selectedPosition = message.obj as Int
                mListener?.onUpdateLastSelectedPosition(selectedPosition)
            }

            WHAT_PAGE_AVAILABLE -> {
                Log.i(TAG, "Handler: WHAT_PAGE_NOT_AVAILABLE")
                mListener?.onHidePageNotAvailable()
            }

            // Posted by onWaitingForVehicleSettingsResponseTimeout. The branch only logs and calls
            // nothing on the view, so a waiting state shown earlier is not changed by it.
            WHAT_WAITING_RESPONSE_TIMEOUT -> {
                Log.i(TAG, "Handler: WHAT_WAITING_RESPONSE_TIMEOUT  ")
            }
        }
        // Returning false tells Handler the message was not fully handled, so
        // Handler.handleMessage also runs; on this plain Handler that method does nothing.
        false
    })

    /**
     * This subscription lives from construction until onDestroy, so BLE connects and disconnects
     * are seen even while the screen is paused. A connect reloads the model and settings, which
     * recomputes all three enable states. A disconnect turns off send and download but keeps
     * navigation as the model allows.
     */
    init {
         BLEManager.state.asObservable().subscribe { state: BLEConnectionState? ->
            Log.i(TAG, "BLE Manager state observable.")
            // Only CONNECTED and DISCONNECTED act here; any other state, including null, is only
            // logged.
            if (state == BLEConnectionState.CONNECTED) {
                requestModel()
            } else if (state == BLEConnectionState.DISCONNECTED) {
                val message = Message()
                // Worked values: with a model whose modelID is 7, the view gets send false,
                // download false and navigation true. With mModel still null, navigation is false
                // too, because getNavigationEnableState falls to its else branch.
                val enableSettings = arrayOf(
                    false,
                    false,
                    getNavigationEnableState(mModel)
                )
                message.what = WHAT_ENABLE_VEHICLE_SETTINGS_INTERFACE
                message.obj = enableSettings
                mHandler.sendMessage(message)
            }
        }.also { mDisposables.add(it) }
    }

    /**
     * Every emission of the repository's stored-settings signal, whatever it carries, starts a
     * full reload that begins with the model, not just the settings list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
        VehicleSettingsRepository.rxVehicleSettingsStored.asObservable()
            .subscribe {
                Log.i(TAG, "Data Requested by Rx")
                requestModel()
            }.also { mDisposables.add(it) }
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
    }

    /**
     * Reloads on each resume, independently of the BLE and stored-settings triggers, so one event
     * can cause more than one reload, each reaching the view as its own WHAT_UPDATE_SETTING.
     */
    override fun onResume() {
        Log.i(TAG, "onResume")
        requestModel()
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
    }

    /**
     * Only the subscriptions are disposed. The handler is not cleared, so messages already queued
     * are still handled and reach mListener if it is set.
     */
    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        mDisposables.dispose()
    }

    /**
     * Takes a non-null listener and replaces any earlier one. Results already queued on mHandler
     * go to whichever listener is set when they are handled.
     */
    fun setListener(listener: VehicleSettingsPresenterListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

    /**
     * Entry point of the load chain: model lookup, then onVehicleModelFound or
     * onVehicleModelNotFound, then the settings list through onVehicleSettingsFound.
     */
    fun requestModel() {
        Log.i(TAG, "requestModel")
        getModelFromDB()
    }

    /**
     * With no model found, the whole settings UI is disabled, but mModel keeps any value from an
     * earlier load.
     */
    override fun onVehicleModelNotFound() {
        Log.i(TAG, "onVehicleModelNotFound")
        mHandler.sendEmptyMessage(WHAT_DISABLE_VEHICLE_SETTINGS_INTERFACE)
    }

    /**
     * The model is stored before the settings are requested, so the settings callbacks and the
     * enable helpers below see it. BLE state is read once here. If connected, send and download
     * come from the model tables; otherwise both stay false. For modelID 4 while connected, all
     * three come out false; for modelID 2 while connected, only download is true.
     */
    override fun onVehicleModelFound(model: VehicleModel) {
        Log.i(TAG, "onVehicleModelFound: model= " + model.modelID)
        var enableSend = false
        var enableDownload = false
        var enableNavigation = true

        val message = Message()
        mModel = model
        // Selection INVALID_FIELD: the snapshot comes from mSelectedSettingsPosition and the view
        // is told position 0. Whether the list message lands before or after the enable message
        // below depends on when the executor runs this use case.
        getVehicleSettingsFromDB(model, INVALID_FIELD)
        // A one-time read; later connects and disconnects are handled by the init subscription.
        val actionState = BLEManager.state.get()
        if (actionState == BLEConnectionState.CONNECTED) {
            enableDownload = getDownloadEnableState(mModel)
            enableNavigation = getNavigationEnableState(mModel)
            enableSend = getSendEnableState(mModel)
        } else {
            enableNavigation = getNavigationEnableState(mModel)
        }
        val enableSettings = arrayOf(enableSend, enableDownload, enableNavigation)
        message.what = WHAT_ENABLE_VEHICLE_SETTINGS_INTERFACE
        message.obj = enableSettings
        mHandler.sendMessage(message)
    }

    /**
     * Does nothing until a model is loaded. On success the list is reloaded with INVALID_FIELD; a
     * failure is only logged, so the view gets no message.
     */
    fun createVehicleSettingsFile() {
        if (mModel != null) {
            Log.i(TAG, "createVehicleSettingsFile for model: " +
                    mModel!!.commercialName)
            CreateVehicleSettingsFileUseCase(
                mModel!!,
                4,
                "New file",
                "New file without comment",
                this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    override fun onVehicleSettingsNotFound() {
        Log.i(TAG, "onVehicleSettingsNotFound")
    }

    /**
     * Picks the snapshot that later field edits copy from, then posts the full list. With
     * selectedPos = -1 and mSelectedSettingsPosition = 2, the snapshot is settings[2]; with
     * selectedPos = 1, it is settings[1]. An empty list, or an index beyond its end, throws
     * IndexOutOfBoundsException here, on the callback's thread, before anything is posted.
     */
    override fun onVehicleSettingsFound(
        settings:
        ArrayList<VehicleSettingsInterface>,
        selectedPos: Int
    ) {
        Log.i(TAG, "onVehicleSettingsFound SelPos: $selectedPos")
        mCurrentSettings = if (selectedPos == INVALID_FIELD) {
            settings[mSelectedSettingsPosition]
        } else {
            settings[selectedPos]
        }
        // arg1 keeps the raw selection, INVALID_FIELD included, and the handler maps that to
        // FIRST_POSITION. The list object itself is handed over, not a new list.
        val message = Message()
        message.what = WHAT_UPDATE_SETTING
        message.obj = settings
        message.arg1 = selectedPos
        mHandler.sendMessage(message)
    }

    /**
     * Treated like a missing model: the whole settings UI is disabled.
     */
    override fun onNoConnectionAvailableForRequest() {
        Log.i(TAG, "onNoConnectionAvailableForRequest")
        mHandler.sendEmptyMessage(WHAT_DISABLE_VEHICLE_SETTINGS_INTERFACE)
    }

    /**
     * A download that got no settings back is shown with the same timeout message used when a send
     * times out.
     */
    override fun onVehicleSettingsNotReceived() {
        Log.i(TAG, "onVehicleSettingsNotReceived")
        mHandler.sendEmptyMessage(WHAT_TIMEOUT_MESSAGE)
    }

    /**
     * Stores the downloaded settings as a file; the two zeros are passed to VehicleSettings as
     * they stand. mModel must already be set, since the !! throws otherwise, and the model
     * argument received here is not used. Success comes back through onVehicleSettingsStored.
     */
    override fun onVehicleSettingsReceived(settings: VehicleSettingsInterface, model: VehicleModel) {
        Log.i(TAG, "onVehicleSettingsReceived")
        UpdateVehicleSettingsDBUseCase(
            VehicleSettings(settings, 0, 0),
            mModel!!,
            this,
            VehicleSettingsExecutor.getInstance()!!
        ).execute()
    }

    /**
     * The stored file's id is passed as the selection argument of the reload, so
     * onVehicleSettingsFound indexes the list with it: fileId 3 makes settings[3] the snapshot and
     * position 3 the view's selection.
     */
    override fun onVehicleSettingsStored(fileId: Int, model: VehicleModel) {
        if (mModel != null) {
            getVehicleSettingsFromDB(mModel!!, fileId)
        }
    }

    override fun onDefaultVehicleSettingsFileCreated() {
        Log.i(TAG, "onInitialDefaultVehicleSettingsFileCreated")
    }

    override fun onDefaultVehicleSettingsUpdated(settings: VehicleSettingsInterface) {
        Log.i(TAG, "onDefaultVehicleSettingsUpdated")
    }

    /**
     * Reloads the list for the model the use case reports, not mModel, and keeps the selection
     * through INVALID_FIELD. The created settings object itself is not used.
     */
    override fun onSuccessCreateVehicleSettingsFile(
        vs: VehicleSettingsInterface,
        model: VehicleModel
    ) {
        Log.i(TAG, "onSuccessCreateVehicleSettingsFile")
        getVehicleSettingsFromDB(model, INVALID_FIELD)
    }

    override fun onErrorCreateVehicleSettingsFile() {
        Log.i(TAG, "onErrorCreateVehicleSettingsFile")
    }

    /**
     * Deletes by file id for the loaded model. Nothing happens while mModel is null, and a failure
     * is only logged.
     */
    fun deleteVehicleSettingsFile(id: Int) {
        if (mModel != null) {
            Log.i(TAG, "deleteVehicleSettingsFile $id")
            DeleteVehicleSettingsFileUseCase(
                id,
                this,
                mModel!!,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    /**
     * The delete message is queued before the reload, so the view drops the file before the new
     * list arrives. The selection is then reset to the first file in memory, saved through
     * SaveLastVehicleSettingsSelectedUseCase, and the list reloaded with FIRST_POSITION, so the
     * snapshot becomes settings[0].
     */
    override fun onSuccessDeleteVehicleSettingsFile(deletedId: Int, model: VehicleModel) {
        Log.i(TAG, "onSuccessDeleteVehicleSettingsFile")
        val message = Message()
        message.what = WHAT_DELETE_SETTING
        message.obj = deletedId
        mHandler.sendMessage(message)

        mSelectedSettingsPosition = FIRST_POSITION
        // Saving uses mModel, which must be non-null, while the reload below uses the model passed
        // to this callback.
        setSelectedVehicleSettingsFilePosition(FIRST_POSITION, mModel!!)
        getVehicleSettingsFromDB(model, FIRST_POSITION)
    }

    override fun onErrorDeleteVehicleSettingsFile(model: VehicleModel) {
        Log.i(TAG, "onErrorDeleteVehicleSettingsFile")
    }

    /**
     * A parameter named mModel shadows the field of the same name, here and in every field-update
     * callback below, so inside these methods mModel means the callback's model. The new name is
     * not applied locally; the reloaded list carries it.
     */
    override fun onVehicleSettingsNameUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        mNewName: String
    ) {
        getVehicleSettingsFromDB(mModel, INVALID_FIELD)
    }

    override fun onVehicleSettingsNameUpdatedFail() {
    }

    /**
     * A copy reloads the list with INVALID_FIELD, keeping the current selection. A failed copy is
     * ignored without logging.
     */
    override fun onSuccessVehicleSettingsFileCopy(model: VehicleModel) {
        getVehicleSettingsFromDB(model, INVALID_FIELD)
    }

    override fun onErrorVehicleSettingsFileCopy() {}

    /**
     * Builds a full copy of the snapshot with only ktrcUserValue replaced, and the field callbacks
     * below follow the same pattern for other slots. For example, newValue "3" gives ktrcUserValue
     * 3 with every other value copied, posted with arg2 KTRC = 3. A non-numeric newValue makes
     * toInt throw NumberFormatException. With no snapshot yet, the update is dropped and nothing
     * is posted.
     */
    override fun onVehicleSettingsKTRCUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        newValue: String
    ) {
        Log.i(TAG, "onVehicleSettingsKTRCUpdatedFor")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            // Arguments are positional: the group ending in Value, then fileNameValue and
            // commentsValue, then the UserValue group in the same field order, and versionValue
            // last. Putting newValue in the wrong slot changes a different field with no error, so
            // keep each list aligned with the VehicleSettings constructor.
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                newValue.toInt(),
                currentSettings.powerModeUserValue,
                currentSettings.kqsUserValue,
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                currentSettings.preloadModeUserValue,
                currentSettings.presetModeUserValue,
                currentSettings.kecsModeUserValue,
                currentSettings.frCompUserValue,
                currentSettings.frTensUserValue,
                currentSettings.rrCompUserValue,
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            // The snapshot is replaced before posting, so a second field callback arriving before
            // the handler runs copies from this result and keeps the first change. The handler
            // then stores the same object again.
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg1 = mHeaderID
            message.arg2 = KTRC
            mCurrentSettings = settings
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsKTRCUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsKTRCUpdatedFail")
    }

    /**
     * Same copy-and-replace as KTRC, for kqsUserValue, posted with arg2 KQS = 12. Only the order
     * of the message setters differs, which has no effect because the message is sent after all of
     * them are set.
     */
    override fun onVehicleSettingsKQSUpdatedFor(mModel: VehicleModel, mHeaderID: Int, newValue: String) {
        Log.i(TAG, "onVehicleSettingsKQSUpdatedFor KQSValue= $newValue mCurrentSettings=$mCurrentSettings")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                currentSettings.ktrcUserValue,
                currentSettings.powerModeUserValue,
                newValue.toInt(),
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                currentSettings.preloadModeUserValue,
                currentSettings.presetModeUserValue,
                currentSettings.kecsModeUserValue,
                currentSettings.frCompUserValue,
                currentSettings.frTensUserValue,
                currentSettings.rrCompUserValue,
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg2 = KQS
            mCurrentSettings = settings
            message.arg1 = mHeaderID
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsKQSUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsKQSUpdatedFail")
    }

    /**
     * Replaces kebcUserValue and posts arg2 KEBC = 13. The header id in arg1 is whatever the use
     * case reported, while the copy keeps the snapshot's own id.
     */
    override fun onVehicleSettingsKEBCUpdatedFor(mModel: VehicleModel, mHeaderID: Int, newValue: String) {
        Log.i(TAG, "onVehicleSettingsKEBCUpdatedFor KEBC_value= $newValue mCurrentSettings=$mCurrentSettings")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                currentSettings.ktrcUserValue,
                currentSettings.powerModeUserValue,
                currentSettings.kqsUserValue,
                newValue.toInt(),
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                currentSettings.preloadModeUserValue,
                currentSettings.presetModeUserValue,
                currentSettings.kecsModeUserValue,
                currentSettings.frCompUserValue,
                currentSettings.frTensUserValue,
                currentSettings.rrCompUserValue,
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg1 = mHeaderID
            message.arg2 = KEBC
            mCurrentSettings = settings
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsKEBCUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsKEBCUpdatedFail")
    }

    override fun onVehicleSettingsKLCMUpdatedFor(mModel: VehicleModel, mHeaderID: Int, newValue: String) {}

    override fun onVehicleSettingsKLCMUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsKLCMUpdatedFail")
    }

    /**
     * Replaces frCompUserValue, which follows kecsModeUserValue in the argument list, and posts
     * arg2 FR_COMP = 6.
     */
    override fun onVehicleSettingsFrCompUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        newValue: String
    ) {
        Log.i(TAG, "onVehicleSettingsFrCompUpdatedFor")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                currentSettings.ktrcUserValue,
                currentSettings.powerModeUserValue,
                currentSettings.kqsUserValue,
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                currentSettings.preloadModeUserValue,
                currentSettings.presetModeUserValue,
                currentSettings.kecsModeUserValue,
                newValue.toInt(),
                currentSettings.frTensUserValue,
                currentSettings.rrCompUserValue,
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg1 = mHeaderID
            message.arg2 = FR_COMP
            mCurrentSettings = settings
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsFrCompUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsFrCompUpdatedFail")
    }

    /**
     * Replaces frTensUserValue and posts arg2 FR_TENS = 5. The field codes do not follow argument
     * order, so each callback names its code explicitly.
     */
    override fun onVehicleSettingsFrTensUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        newValue: String
    ) {
        Log.i(TAG, "onVehicleSettingsFrTensUpdatedFor")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                currentSettings.ktrcUserValue,
                currentSettings.powerModeUserValue,
                currentSettings.kqsUserValue,
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                currentSettings.preloadModeUserValue,
                currentSettings.presetModeUserValue,
                currentSettings.kecsModeUserValue,
                currentSettings.frCompUserValue,
                newValue.toInt(),
                currentSettings.rrCompUserValue,
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg1 = mHeaderID
            message.arg2 = FR_TENS
            mCurrentSettings = settings
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsFrTensUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsFrTensUpdatedFail")
    }

    /**
     * Replaces rrCompUserValue and posts arg2 RR_COMP = 8.
     */
    override fun onVehicleSettingsRrCompUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        newValue: String
    ) {
        Log.i(TAG, "onVehicleSettingsRrCompUpdatedFor")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                currentSettings.ktrcUserValue,
                currentSettings.powerModeUserValue,
                currentSettings.kqsUserValue,
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                currentSettings.preloadModeUserValue,
                currentSettings.presetModeUserValue,
                currentSettings.kecsModeUserValue,
                currentSettings.frCompUserValue,
                currentSettings.frTensUserValue,
                newValue.toInt(),
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg1 = mHeaderID
            message.arg2 = RR_COMP
            mCurrentSettings = settings
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsRrCompUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsRrCompUpdatedFail")
    }

    /**
     * Replaces rrTensUserValue and posts arg2 RR_TENS = 7.
     */
    override fun onVehicleSettingsRrTensUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        newValue: String
    ) {
        Log.i(TAG, "onVehicleSettingsRrTensUpdatedFor")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                currentSettings.ktrcUserValue,
                currentSettings.powerModeUserValue,
                currentSettings.kqsUserValue,
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                currentSettings.preloadModeUserValue,
                currentSettings.presetModeUserValue,
                currentSettings.kecsModeUserValue,
                currentSettings.frCompUserValue,
                currentSettings.frTensUserValue,
                currentSettings.rrCompUserValue,
                newValue.toInt(),
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg1 = mHeaderID
            message.arg2 = RR_TENS
            mCurrentSettings = settings
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsRrTensUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsRrTensUpdatedFail")
    }

    override fun onVehicleSettingsRainModeUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        newValue: String
    ) {}

    override fun onVehicleSettingsRainModeUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsRainModeUpdatedFail")
    }

    /**
     * Text field: newValue goes in as it is, without toInt, into commentsValue rather than a
     * UserValue slot. The message carries COMMENTS, so the handler skips the value redraw.
     */
    override fun onVehicleSettingsCommentsUpdatedFor(
        mModel: VehicleModel, mHeaderID: Int, newValue: String
    ) {
        Log.i(TAG, "onVehicleSettingsCommentsUpdatedFor")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                newValue,
                currentSettings.ktrcUserValue,
                currentSettings.powerModeUserValue,
                currentSettings.kqsUserValue,
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                currentSettings.preloadModeUserValue,
                currentSettings.presetModeUserValue,
                currentSettings.kecsModeUserValue,
                currentSettings.frCompUserValue,
                currentSettings.frTensUserValue,
                currentSettings.rrCompUserValue,
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg1 = mHeaderID
            message.arg2 = COMMENTS
            mCurrentSettings = settings
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsCommentsUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsCommentsUpdatedFail")
    }

    /**
     * Replaces kecsModeUserValue and posts arg2 KECS_MODE = 4.
     */
    override fun onVehicleSettingsKECSModeUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        newValue: String
    ) {
        Log.i(TAG, "onVehicleSettingsKECSModeUpdatedFor")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                currentSettings.ktrcUserValue,
                currentSettings.powerModeUserValue,
                currentSettings.kqsUserValue,
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                currentSettings.preloadModeUserValue,
                currentSettings.presetModeUserValue,
                newValue.toInt(),
                currentSettings.frCompUserValue,
                currentSettings.frTensUserValue,
                currentSettings.rrCompUserValue,
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg2 = KECS_MODE
            mCurrentSettings = settings
            message.arg1 = mHeaderID
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsKECSModeUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsKECSModeUpdatedFail")
    }

    /**
     * Replaces powerModeUserValue, the second UserValue slot, and posts arg2 POWER_MODE = 2.
     */
    override fun onVehicleSettingsPowerModeUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        newValue: String
    ) {
        Log.i(TAG, "onVehicleSettingsPowerModeUpdatedFor")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                currentSettings.ktrcUserValue,
                newValue.toInt(),
                currentSettings.kqsUserValue,
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                currentSettings.preloadModeUserValue,
                currentSettings.presetModeUserValue,
                currentSettings.kecsModeUserValue,
                currentSettings.frCompUserValue,
                currentSettings.frTensUserValue,
                currentSettings.rrCompUserValue,
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg1 = mHeaderID
            message.arg2 = POWER_MODE
            mCurrentSettings = settings
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsPowerModeUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsPowerModeUpdatedFail")
    }

    /**
     * Unlike the other field callbacks, this one gets the whole updated settings object from the
     * use case, so no copy is built. A null object leaves the snapshot untouched but is still
     * posted as WHAT_UPDATE_PRESET.
     */
    override fun onVehicleSettingsRiderModeUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        settings: VehicleSettingsInterface?
    ) {
        Log.i(TAG, "onVehicleSettingsRiderModeUpdatedFor $settings")
        val message = Message()
        message.what = WHAT_UPDATE_PRESET
        message.obj = settings
        if (settings != null) {
            mCurrentSettings = settings
        }
        mHandler.sendMessage(message)
    }

    override fun onVehicleSettingsRiderModeUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsRiderModeUpdatedFail")
    }

    /**
     * A reorder reloads the list with the position the use case reports, which becomes both the
     * snapshot index and the view's selection.
     */
    override fun onVehicleSettingsPositionUpdatedFor(mModel: VehicleModel, selectedPos: Int) {
        Log.i(TAG, "onVehicleSettingsPositionUpdatedFor $selectedPos")
        getVehicleSettingsFromDB(mModel, selectedPos)
    }

    /**
     * Replaces presetModeUserValue and posts arg2 1, the same code as RIDING_MODE, so the view
     * redraws it under that code.
     */
    override fun onVehicleSettingsPresetModeUpdatedFor(
        mModel: VehicleModel, mHeaderID: Int, newValue: String
    ) {
        Log.i(TAG, "onVehicleSettingsPresetModeUpdatedFor")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                currentSettings.ktrcUserValue,
                currentSettings.powerModeUserValue,
                currentSettings.kqsUserValue,
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                currentSettings.preloadModeUserValue,
                newValue.toInt(),
                currentSettings.kecsModeUserValue,
                currentSettings.frCompUserValue,
                currentSettings.frTensUserValue,
                currentSettings.rrCompUserValue,
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg1 = mHeaderID
            message.arg2 = 1
            mCurrentSettings = settings
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsPresetModeUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsPresetModeUpdatedFail")
    }

    /**
     * Replaces preloadModeUserValue and posts arg2 PAYLOAD_MODE = 9.
     */
    override fun onVehicleSettingsPreloadModeUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        newValue: String
    ) {
        Log.i(TAG, "onVehicleSettingsPreloadModeUpdatedFor")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                currentSettings.ktrcUserValue,
                currentSettings.powerModeUserValue,
                currentSettings.kqsUserValue,
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                currentSettings.loadAdjustmentUserValue,
                newValue.toInt(),
                currentSettings.presetModeUserValue,
                currentSettings.kecsModeUserValue,
                currentSettings.frCompUserValue,
                currentSettings.frTensUserValue,
                currentSettings.rrCompUserValue,
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg1 = mHeaderID
            message.arg2 = PAYLOAD_MODE
            mCurrentSettings = settings
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsPreloadModeUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsPreloadModeUpdatedFail")
    }

    /**
     * Replaces loadAdjustmentUserValue and posts arg2 LOAD_ADJ = 10.
     */
    override fun onVehicleSettingsLoadAdjustmentUpdatedFor(
        mModel: VehicleModel,
        mHeaderID: Int,
        newValue: String
    ) {
        Log.i(TAG, "onVehicleSettingsLoadAdjustmentUpdatedFor")
        val currentSettings = mCurrentSettings
        if (currentSettings != null) {
            val settings = VehicleSettings(
                currentSettings.id,
                currentSettings.settingPosition,
                currentSettings.ktrcValue,
                currentSettings.powerModeValue,
                currentSettings.kqsValue,
                currentSettings.kebcValue,
                currentSettings.klcmValue,
                currentSettings.loadAdjustmentValue,
                currentSettings.preloadModeValue,
                currentSettings.presetModeValue,
                currentSettings.kecsModeValue,
                currentSettings.frCompValue,
                currentSettings.frTensValue,
                currentSettings.rrCompValue,
                currentSettings.rrTensValue,
                currentSettings.riderModeValue,
                currentSettings.rainModeValue,
                currentSettings.fileNameValue,
                currentSettings.commentsValue,
                currentSettings.ktrcUserValue,
                currentSettings.powerModeUserValue,
                currentSettings.kqsUserValue,
                currentSettings.kebcUserValue,
                currentSettings.klcmUserValue,
                newValue.toInt(),
                currentSettings.preloadModeUserValue,
                currentSettings.presetModeUserValue,
                currentSettings.kecsModeUserValue,
                currentSettings.frCompUserValue,
                currentSettings.frTensUserValue,
                currentSettings.rrCompUserValue,
                currentSettings.rrTensUserValue,
                currentSettings.riderModeUserValue,
                currentSettings.rainModeUserValue,
                currentSettings.versionValue
            )
            val message = Message()
            message.what = WHAT_UPDATE_SETTING_VALUE
            message.arg1 = mHeaderID
            message.arg2 = LOAD_ADJ
            mCurrentSettings = settings
            message.obj = settings
            mHandler.sendMessage(message)
        }
    }

    override fun onVehicleSettingsLoadAdjustmentUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsLoadAdjustmentUpdatedFail")
    }

    override fun onVehicleSettingsPositionUpdatedFail() {
        Log.i(TAG, "onVehicleSettingsPositionUpdatedFail")
    }

    /**
     * Updates the in-memory selection that INVALID_FIELD reloads use for the snapshot, then tells
     * the view. It does not reload the list itself.
     */
    override fun onLastVehicleSettingsSelectedFound(position: Int) {
        Log.i(TAG, "onLastVehicleSettingsSelectedFound")
        mSelectedSettingsPosition = position
        val message = Message()
        message.what = WHAT_UPDATE_SELECTED_POSITION
        message.obj = position
        mHandler.sendMessage(message)
    }

    /**
     * Tells the view to select position 0 but leaves mSelectedSettingsPosition unchanged, so a
     * later INVALID_FIELD reload still takes its snapshot from the old value.
     */
    override fun onLastVehicleSettingsSelectedNotFound() {
        Log.i(TAG, "onLastVehicleSettingsSelectedNotFound")
        val message = Message()
        message.what = WHAT_UPDATE_SELECTED_POSITION
        message.obj = 0
        mHandler.sendMessage(message)
    }

    override fun onSuccessSaveLastVehicleSettingsSelected() {
        Log.i(TAG, "onSuccessSaveLastVehicleSettingsSelected")
    }

    override fun onSuccessSaveLastVehicleSettingsSelectedByMove() {
    }

    override fun onErrorSaveLastVehicleSettingsSelected() {
        Log.i(TAG, "onErrorSaveLastVehicleSettingsSelected")
    }

    /**
     * Send outcomes the view should show are each turned into a handler message, while progress
     * steps such as requesting and processing are only logged.
     */
    override fun onNoConnectionAvailableToSendVehicleSettings() {
        Log.e(TAG, "onNoConnectionAvailableToSendVehicleSettings")
        val message = Message()
        message.what = WHAT_PAGE_NOT_AVAILABLE
        mHandler.sendMessage(message)
    }

    override fun onRequestingVehicleStatusToCluster() {
        Log.i(TAG, "onRequestingVehicleStatusToCluster")
    }

    override fun onProcessingVehicleStatus() {
        Log.i(TAG, "onProcessingVehicleStatus")
    }

    /**
     * Shares WHAT_TIMEOUT_MESSAGE with a download that got no settings, so the view gets the same
     * call for both.
     */
    override fun onVehicleSettingsTimeout() {
        Log.e(TAG, "onVehicleSettingsTimeout")
        val message = Message()
        message.what = WHAT_TIMEOUT_MESSAGE
        mHandler.sendMessage(message)
    }

    /**
     * The view is told to show the stop-your-bike message; the send is not retried here.
     */
    override fun onStopYourBikeToSendVehicleSettings() {
        Log.i(TAG, "onStopYourBikeToSendVehicleSettings")
        val message = Message()
        message.what = WHAT_STOP_YOUR_BIKE
        mHandler.sendMessage(message)
    }

    /**
     * The use case gets only the model, so mCurrentSettings is logged but not handed over. Results
     * come back through the send callbacks in this class, and nothing happens while mModel is
     * null.
     */
    fun sendSettings() {
        Log.i(TAG, "sendSettings $mCurrentSettings")
        if (mModel != null) {
            SendVehicleSettingsBLEUseCase(mModel!!, this, VehicleSettingsExecutor.getInstance()!!).execute()
        }
    }

    override fun onRequestingVehicleSettingToCluster() {
        Log.i(TAG, "onRequestingVehicleSettingToCluster")
    }

    override fun onProcessingVehicleSettings() {
        Log.i(TAG, "onProcessingVehicleSettings")
    }

    /**
     * obj carries the settings reported with the rejection, which the handler passes to
     * onShowSendSettingsRejected.
     */
    override fun onVehicleSettingsRejected(clusterSettings: VehicleSettingsInterface) {
        Log.e(TAG, "onVehicleSettingsRejected")
        val message = Message()
        message.what = WHAT_VEHICLE_SETTINGS_REJECTED
        message.obj = clusterSettings
        mHandler.sendMessage(message)
    }

    override fun onVehicleSettingsSendSuccess() {
        Log.i(TAG, "onVehicleSettingsSendSuccess")
    }

    /**
     * The waiting state shown here is not changed by the response-timeout branch, which only logs.
     */
    override fun onWaitingForVehicleSettingsResponse() {
        Log.i(TAG, "onWaitingForVehicleSettingsResponse")
        val message = Message()
        message.what = WHAT_WAITING_RESPONSE
        mHandler.sendMessage(message)
    }

    override fun onWaitingForVehicleSettingsResponseTimeout() {
        Log.i(TAG, "finish 2 minutes timeout")
        val message = Message()
        message.what = WHAT_WAITING_RESPONSE_TIMEOUT
        mHandler.sendMessage(message)
    }

    override fun onProcessingVehicleSettingsResponse() {
        Log.i(TAG, "onProcessingVehicleSettingsResponse")
    }

    override fun onProcessingVehicleStatusResponse() {
        Log.i(TAG, "onProcessingVehicleStatusResponse")
    }

    /**
     * Ends the send by showing access denied and changing to the tuning page through the shared
     * main listener.
     */
    override fun onAccessDeniedResponse() {
        Log.i(TAG, "onAccessDeniedResponse")
        val message = Message()
        message.what = WHAT_ACCESS_DENIED
        mHandler.sendMessage(message)
    }

    /**
     * The completion message is queued now, while the reload's list message is queued only when
     * that use case reports back.
     */
    override fun onSendVehicleSettingsComplete() {
        Log.i(TAG, "onSendVehicleSettingsComplete")
        if (mModel != null) {
            // Without a model the reload is skipped, but completion is still shown.
            getVehicleSettingsFromDB(mModel!!, INVALID_FIELD)
        }
        val message = Message()
        message.what = WHAT_SETTINGS_COMPLETE
        mHandler.sendMessage(message)
    }
    /**
     * Reads settings from the vehicle over BLE. Unlike most actions it does not check mModel, but
     * storing the result in onVehicleSettingsReceived needs it.
     */
    fun downloadSettings() {
        Log.i(TAG, "downloadSettings")
        GetVehicleSettingsBleUseCase(
            this,
            VehicleSettingsExecutor.getInstance()!!
        ).execute()
    }

    /**
     * Takes both the preset and rider values plus the file id. The result comes back as a whole
     * settings object in onVehicleSettingsRiderModeUpdatedFor.
     */
    fun updateRiderMode(presetValue: String, riderValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileRiderModeUseCase(
                presetValue, riderValue, mModel!!, id, this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updateRainMode(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileRainModeUseCase(
                newValue, mModel!!, id, this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    /**
     * The update methods from here pass the text value unchanged, with the loaded model and the
     * file id. Callbacks that rebuild the snapshot convert it with toInt, so those fields need
     * digits.
     */
    fun updatePowerMode(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFilePowerModeUseCase(
                newValue, mModel!!, id, this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updateKTRCUse(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileKTRCUseCase(
                newValue, mModel!!, id, this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updateKECSMode(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileKECSModeUseCase(
                newValue, mModel!!, id, this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updateFrComp(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileFrCompUseCase(
                newValue,
                mModel!!,
                id,
                this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updateFrTens(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileFrTensUseCase(
                newValue,
                mModel!!,
                id,
                this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updateRrComp(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileRrCompUseCase(
                newValue,
                mModel!!,
                id,
                this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updateRrTens(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileRrTensUseCase(
                newValue,
                mModel!!,
                id,
                this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updatePreloadMode(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFilePreloadModeUseCase(
                newValue, mModel!!, id, this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updateLoadAdjustment(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileLoadAdjustmentUseCase(
                newValue, mModel!!, id, this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updateKQS(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileKQSUseCase(
                newValue, mModel!!, id, this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updateKEBC(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileKEBCUseCase(
                newValue, mModel!!, id, this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    /**
     * fromPos and toPos are list positions, and selectedPosition is passed along. The use case
     * reports the selection back through onVehicleSettingsPositionUpdatedFor, which reloads with
     * it.
     */
    fun updatePositions(fromPos: Int, toPos: Int, selectedPosition: Int) {
        Log.i(TAG, "updatePositions: $selectedPosition")
        if (mModel != null) {
            UpdateVehicleSettingsFilePositionUseCase(
                fromPos,
                toPos,
                selectedPosition,
                mModel!!,
                this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    fun updateKLCM(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileKLCMUseCase(
                newValue,
                mModel!!,
                id,
                this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    /**
     * The comment text is passed as it is, and its callback stores it without conversion.
     */
    fun updateComments(newValue: String, id: Int) {
        if (mModel != null) {
            UpdateVehicleSettingsFileCommentsUseCase(
                newValue,
                mModel!!,
                id,
                this,
                VehicleSettingsExecutor.getInstance()!!
            ).execute()
        }
    }

    /**
     * Uses the model given by the caller and does not depend on mModel. Success reloads the list
     * for the model the callback reports.
     */
    fun copyFile(model: VehicleModel, oldId: Int) {
        Log.i(TAG, "copyFile")
        CopyVehicleSettingsFileUseCase(
            model,
            oldId,
            this,
            VehicleSettingsExecutor.getInstance()!!
        ).execute()
    }

    /**
     * Also takes the model from the caller. A successful rename reloads the list with
     * INVALID_FIELD for that model; a failure is ignored.
     */
    fun updateNameFor(model: VehicleModel, headerID: Int, newName: String) {
        Log.i(TAG, "updateNameFor: $headerID new name: $newName")
        RenameVehicleSettingsFileUseCase(
            newName,
            model,
            headerID,
            this,
            VehicleSettingsExecutor.getInstance()!!
        ).execute()
    }

    /**
     * Lets the view choose which file later field edits copy from. The handler also calls it for
     * every value and preset update.
     */
    fun setCurrentSettings(settings: VehicleSettingsInterface) {
        Log.i(TAG, "setCurrentSettings $settings")
        mCurrentSettings = settings
    }

    /**
     * Saves the selection through a use case but does not update mSelectedSettingsPosition, so the
     * snapshot used on INVALID_FIELD reloads changes only when onLastVehicleSettingsSelectedFound
     * reports a position.
     */
    fun setSelectedVehicleSettingsFilePosition(position: Int, model: VehicleModel) {
        Log.i(TAG, "setSelectedVehicleSettingsFilePosition")
        SaveLastVehicleSettingsSelectedUseCase(
            position, model, this,
            VehicleSettingsExecutor.getInstance()!!
        ).execute()
    }

    /**
     * Stores the file id directly in shared preferences, without a use case, under a key that
     * includes the model id: modelID 5 gives LAST_SELECTED_SETTINGS_ID5.
     */
    fun setSelectedFileID(id: Int, model: VehicleModel) {
        Log.i(TAG, "setSelectedFileID: $id")
        SharedPreferencesManager.save(KEY_LAST_SELECTED_SETTINGS_ID + model.modelID, id)
    }

    /**
     * Callbacks land in onVehicleModelFound or onVehicleModelNotFound.
     */
    private fun getModelFromDB() {
        Log.i(TAG, "getModelFromDB")
        GetVehicleModelDataBaseUseCase(
            this,
            VehicleSettingsExecutor.getInstance()!!
        ).execute()
    }

    /**
     * selectedPos is INVALID_FIELD, a list position, or, on the onVehicleSettingsStored path, a
     * file id. onVehicleSettingsFound uses it to index the returned list and passes it on as arg1.
     */
    private fun getVehicleSettingsFromDB(model: VehicleModel, selectedPos: Int) {
        Log.i(TAG, "getVehicleSettingsFromDB: $selectedPos")
        GetVehicleSettingsDBUseCase(
            model,
            selectedPos,
            this,
            VehicleSettingsExecutor.getInstance()!!
        ).execute()
    }

    /**
     * Send is allowed for modelID 0, 1, 5, 6, 8 and 9, and refused for 2, 3, 4, 7, any other id
     * and a null model.
     */
    private fun getSendEnableState(model: VehicleModel?): Boolean {
        return when (if (model != null) model.modelID else null) {
            0, 1 -> true
            2, 3, 4 -> false
            5, 6, 8 -> true
            7 -> false
            9 -> true
            else -> false
        }
    }

    /**
     * Download is allowed for every listed id from 0 to 9 except 4. Ids outside that list and a
     * null model give false.
     */
    private fun getDownloadEnableState(model: VehicleModel?): Boolean {
        return when (if (model != null) model.modelID else null) {
            0, 1, 2, 3 -> true
            4 -> false
            5, 6, 8 -> true
            7 -> true
            9 -> true
            else -> false
        }
    }

    /**
     * Navigation is allowed for 0, 1 and 5 to 9, and refused for 2, 3, 4, unknown ids and null.
     * Unlike send and download, this one is also applied while BLE is disconnected.
     */
    private fun getNavigationEnableState(model: VehicleModel?): Boolean {
        return when (if (model != null) model.modelID else null) {
            0, 1 -> true
            2, 3, 4 -> false
            5, 6, 8 -> true
            7 -> true
            9 -> true
            else -> false
        }
    }
}
