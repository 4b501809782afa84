/*
 * Drives a ride-log list screen by fetching the stored vehicle model, that model's general
 * settings and its ride-log headers, and forwarding every result to a TripListPresenterListener.
 * onStart subscribes to the BLE connection state and to general-settings changes, and onStop
 * disposes both subscriptions. onResume starts a chain in which finding the model triggers the
 * settings request and the header-list request. Use-case callbacks pack their results into Message
 * objects for mHandler, which unpacks them and calls the listener on the thread that built the
 * presenter. Edit actions (delete, rename, thumbnail) create a new use case on each call, and
 * their results come back the same way.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.riding_log

import android.content.Context
import android.graphics.Bitmap
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import io.reactivex.disposables.Disposable

import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.riding_log.RidingLogExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.GetGeneralSettingsDbUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.GetGeneralSettingsDbUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.DeleteRidingLogUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.DeleteRidingLogUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetListOfRidingLogHeaderUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.GetListOfRidingLogHeaderUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.SaveRidingCustomThumbnailUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.SaveRidingCustomThumbnailUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogHeaderCustomThumbnailUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogHeaderCustomThumbnailUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogNameUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogNameUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogThumbnailOptionUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.riding_log.UpdateRidingLogThumbnailOptionUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleModelDataBaseUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleModelDataBaseUseCaseListener
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

/**
 * The presenter implements every use-case listener interface itself, so it passes `this` as the
 * callback to each use case it starts.
 */
class TripListPresenter(private var mListener: TripListPresenterListener):AbstractPresenter(),
        GetListOfRidingLogHeaderUseCaseListener,
        GetGeneralSettingsDbUseCaseListener,
        GetVehicleModelDataBaseUseCaseListener,
        DeleteRidingLogUseCaseListener,
        UpdateRidingLogNameUseCaseListener,
        SaveRidingCustomThumbnailUseCaseListener,
        UpdateRidingLogHeaderCustomThumbnailUseCaseListener,
        UpdateRidingLogThumbnailOptionUseCaseListener {

    /**************Use cases*****************/
    private val mGetListOfHeaderUseCase = GetListOfRidingLogHeaderUseCase(this, RidingLogExecutor.getInstance())
    /**
     * These two use cases are created once and reused on every request; all other use cases are
     * built fresh on each call.
     */
    private val mGetVehicleModelUseCase = GetVehicleModelDataBaseUseCase(this,RidingLogExecutor.getInstance())

    /**
     * Disposables are kept so that onStop can end the Rx subscriptions; they are null whenever no
     * subscription is active.
     */
    private var mStateSubscription: Disposable? = null
    private var mSettingsSubscription: Disposable? = null

    init { Log.i(TAG, "init") }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        subscribeStateConnection()
        subscribeGeneralSettings()
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        // Sets recording availability from the current connection state on each resume, without
        // waiting for the subscription to emit.
        if (BLEManagerDataRepository.connectionState == BLEConnectionState.CONNECTED){
            mListener.onChangeNewRecordingState(true)
        }else{
            mListener.onChangeNewRecordingState(false)
        }
        // Starts the model → settings + list chain, so each resume refreshes the whole screen.
        requestVehicleModel()
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
        // Each field is nulled after disposal, and the subscribe methods dispose any old
        // subscription before they subscribe again, so repeated starts never leave a second
        // subscription running.
        mStateSubscription?.dispose()
        mStateSubscription = null
        mSettingsSubscription?.dispose()
        mSettingsSubscription = null
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
    }

    /**********Use cases**************/
    override fun onRidingLogHeadersFound(list: ArrayList<RidingLogHeaderInterface>) {
        Log.i(TAG, "onRidingLogHeadersFound: listSize= ${list.size}")
        // Results are posted to mHandler instead of calling the listener here, so the listener
        // runs on the handler's looper thread whatever thread invoked this callback.
        val msg = Message()
        msg.what    = WHAT_UPDATE_TRIP_LIST
        msg.obj     = list
        mHandler.sendMessage(msg)
    }

    override fun onRidingLogHeadersNotFound() {
        Log.e(TAG, "onRidingLogHeadersNotFound")
    }

    override fun onGeneralSettingsNotFound() {
        Log.e(TAG, "onGeneralSettingsNotFound")
    }

    override fun onGeneralSettingsFound(settings: GeneralSettingsInterface) {
        Log.i(TAG, "onGeneralSettingsFound : ")
        val msg = Message()
        msg.what    = WHAT_UPDATE_FORMAT
        // arg1 carries the date format and arg2 the clock format. The mileage unit is boxed into
        // obj, and the handler casts obj back to Int, so unitMilegeValue must be a non-null Int.
        msg.arg1    = settings.dateFormatValue
        msg.arg2    = settings.clockFormatValue
        msg.obj     = settings.unitMilegeValue
        mHandler.sendMessage(msg)
    }

    override fun onVehicleModelFound(model: VehicleModel) {
        Log.i(TAG, "onVehicleModelFound: model= ${model.commercialName}")
        val msg = Message()
        msg.what = WHAT_UPDATE_MODEL
        msg.obj  = model
        mHandler.sendMessage(msg)
        // The model message is queued before either follow-up request starts, so onUpdateModel
        // reaches the listener ahead of the settings and list results.
        requestGeneralSettingsFor(model)
        requestListOfRidingLogs()
    }

    override fun onVehicleModelNotFound() {
        Log.e(TAG, "onVehicleModelNotFound")
    }

    override fun onDeleteRidingLogCompleteFor(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "onDeleteRidingLogCompleteFor: model= ${model.commercialName}, headerID= $headerID")
        val msg = Message()
        msg.what = WHAT_RIDING_LOG_DELETED
        msg.obj  = model
        msg.arg1 = headerID
        mHandler.sendMessage(msg)
    }

    override fun onDeleteRidingLogDeletedFails() {
        Log.e(TAG, "onDeleteRidingLogDeletedFails")
    }

    override fun onRidingLogNameUpdatedFor(model: VehicleModel, headerID: Int, nameUpdated: String) {
        Log.i(TAG, "onRidingLogNameUpdatedFor")
        val msg = Message()
        msg.what = WHAT_UPDATE_RIDING_LOG_NAME
        // Only the model ID is sent, and the handler rebuilds a VehicleModel from it, so the
        // listener gets a new instance built from the ID and not the model passed in here.
        msg.arg1 = model.modelID
        msg.arg2 = headerID
        msg.obj  = nameUpdated
        mHandler.sendMessage(msg)
    }

    override fun onRidingLogNameUpdatedFail() {
        Log.e(TAG, "onRidingLogNameUpdatedFail")
    }

    override fun onUpdateCustomThumbnailSuccess(model: VehicleModel, headerID: Int, path: String?) {
        Log.i(TAG, "✉️ onUpdateCustomThumbnailSuccess: model= ${model.commercialName}, headerID= $headerID")
        val msg = Message()
        msg.what    = WHAT_UPDATE_FOR_THUMBNAIL_GALLERY_UPDATE
        // Message has one obj slot, so the model and the possibly null path travel together as a
        // Pair, and the handler unpacks them.
        msg.obj     = Pair(model,path)
        msg.arg1    = headerID
        mHandler.sendMessage(msg)
    }

    override fun onUpdateCustomThumbnailFails() {
        Log.e(TAG, "onUpdateCustomThumbnailFails")
    }

    override fun onCustomThumbnailSaveSuccess(model: VehicleModel, headerID: Int, path: String) {
        Log.i(TAG,  "onCustomThumbnailSaveSuccess:" +
                    " \nmodel= ${model.commercialName}," +
                    " \nheaderID= $headerID," +
                    " \npath= $path")
        // After the bitmap is saved, the header gets the saved path and its thumbnail option is
        // set. Both use cases are started one after the other without waiting for the first to
        // report back.
        val updateThumbnailPathUseCase  = UpdateRidingLogHeaderCustomThumbnailUseCase(   model,
                                                                                        headerID,
                                                                                        path,
                                                                                        this,
                                                                                        RidingLogExecutor.getInstance())
        updateThumbnailPathUseCase.execute()
        // Option 2 selects the custom thumbnail
        updateThumbnailOptionFor(model,headerID,2)
    }

    override fun onCustomThumbnailSaveFails() {
        Log.i(TAG, "onCustomThumbnailSaveFails")
    }

    override fun onUpdateRidingLogThumbnailOptionSuccessFor(model: VehicleModel, headerID: Int, updatedOption: Int) {
        Log.i(TAG, "onUpdateRidingLogThumbnailOptionSuccessFor:" +
                " \nmodel= ${model.commercialName}," +
                " \nheaderID= $headerID," +
                " \noption= $updatedOption")
        val msg = Message()
        msg.what    = WHAT_UPDATE_THUMBNAIL_OPTION
        msg.arg1    = headerID
        msg.arg2    = updatedOption
        msg.obj     = model
        mHandler.sendMessage(msg)

    }

    override fun onUpdateRidingLogThumbnailOptionFailFor(model: VehicleModel, headerID: Int) {
        Log.e(TAG, "onUpdateRidingLogThumbnailOptionFailFor:" +
                " \nmodel= ${model.commercialName}," +
                " \nheaderID= $headerID")
    }

    /**
     * Re-runs the full model → settings + list chain, the same as onResume does, but without
     * refreshing the recording state.
     */
    fun reload(){
        Log.i(TAG, "reload \uD83D\uDD04")
        requestVehicleModel()
    }

    fun deleteRidingLog(model: VehicleModel, headerID: Int){
        Log.i(TAG, "deleteRidingLog: model= ${model.commercialName}, headerID= $headerID")
        val deleteRidingLogUseCase = DeleteRidingLogUseCase(model,headerID,this,RidingLogExecutor.getInstance())
        deleteRidingLogUseCase.execute()
    }

    fun updateNameFor(model: VehicleModel, headerID: Int, newName: String){
        Log.i(TAG, "updateNameFor: model= ${model.commercialName}, headerID= $headerID, newName= $newName")
        val updateNameUseCase = UpdateRidingLogNameUseCase(newName, model, headerID,this, RidingLogExecutor.getInstance())
        updateNameUseCase.execute()
    }

    /**
     * source and orientation are passed unchanged to the save use case. On success,
     * onCustomThumbnailSaveSuccess carries on with the path and option updates.
     */
    fun updateCustomThumbnailFor(model: VehicleModel, headerID: Int, bitmap: Bitmap, source: Int, orientation:Int){
        Log.i(TAG,  "updateCustomThumbnailFor:" +
                " \nmodel=${model.commercialName}," +
                " \nheaderID= $headerID," +
                " \nbitmapSize= ${bitmap.width} x ${bitmap.height}")
        val saveCustomThumbnailUseCase = SaveRidingCustomThumbnailUseCase(model,
                                                                          headerID,
                                                                          bitmap,
                                                                          source,
                                                                          orientation,
                                                                          this,
                                                                          RidingLogExecutor.getInstance())
        saveCustomThumbnailUseCase.execute()
    }

    /**
     * Called by the view and also internally with option 2 after a custom thumbnail is saved. The
     * result comes back through onUpdateRidingLogThumbnailOptionSuccessFor.
     */
    fun updateThumbnailOptionFor(model: VehicleModel, headerID: Int, option: Int){
        Log.i(TAG, "updateThumbnailOptionFor: model= ${model.commercialName}, headerID= $headerID, option= $option")
        val updateThumbnailOptionUseCase = UpdateRidingLogThumbnailOptionUseCase(   model,
                                                                                    headerID,
                                                                                    option,
                                                                                    this,
                                                                                    RidingLogExecutor.getInstance())
        updateThumbnailOptionUseCase.execute()
    }

    /**
     *  Checks if the GPS feature is enabled for the current device
     */
    fun checkGPSEnabled(){
        // The result is posted as an empty message, so the listener gets either
        // onRequestNewRidingLog or onRequestEnableGPS asynchronously, never a return value.
        val manager = RideologyApp.getInstance().getSystemService( Context.LOCATION_SERVICE ) as LocationManager
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            mHandler.sendEmptyMessage(WHAT_REQUEST_NEW_RIDING_LOG)
        }else{
            mHandler.sendEmptyMessage(WHAT_REQUEST_ENABLE_GPS)
        }
    }

    /**************Use cases*****************/
    private fun requestVehicleModel(){
        Log.i(TAG, "requestVehicleModel")
        // The result comes back through onVehicleModelFound or onVehicleModelNotFound. On
        // not-found nothing further is requested.
        mGetVehicleModelUseCase.execute()
    }

    private fun requestListOfRidingLogs(){
        Log.i(TAG, "requestListOfRidingLogs")
        // The result comes back through onRidingLogHeadersFound, which posts the list. On
        // not-found only a log line is written.
        mGetListOfHeaderUseCase.execute()

    }

    private fun requestGeneralSettingsFor(vehicleModel: VehicleModel){
        Log.i(TAG, "requestGeneralSettingsFor: model= ${vehicleModel.commercialName}")
        val getGSUseCase = GetGeneralSettingsDbUseCase(vehicleModel, this,RidingLogExecutor.getInstance())
        getGSUseCase.execute()
    }

    private fun subscribeStateConnection() {
        Log.i(TAG, "subscribeStateConnection")
        mStateSubscription?.dispose()
        // Unlike the use-case callbacks, this calls the listener directly on whatever thread the
        // observable emits on, with no handler in between. A null state falls into the else branch
        // and disables recording.
        mStateSubscription = BLEManager.state.asObservable().subscribe { state: BLEConnectionState? ->
            Log.i(TAG, "onStateChange: $state")
            when(state){
                BLEConnectionState.CONNECTED ->{
                    mListener.onChangeNewRecordingState(true)
                }
                else ->{
                    mListener.onChangeNewRecordingState(false)
                }
            }
        }
    }

    private fun subscribeGeneralSettings(){
        Log.i(TAG, "subscribeGeneralSettings")
        mSettingsSubscription?.dispose()
        // Settings changes reuse onGeneralSettingsFound, so they reach the listener through the
        // same WHAT_UPDATE_FORMAT path as the database lookup.
        mSettingsSubscription = GeneralSettingsRepository.generalSettings.asObservable().subscribe { gsi->
            Log.i(TAG, "updateGeneralSettings: Rx")
            this.onGeneralSettingsFound(gsi)
        }
    }

    /*******Handler******/
    private val mHandler = Handler { msg ->
        var result: Boolean
        // Returning true marks the message as handled. Returning false lets the Handler fall
        // through to its own handleMessage, which a plain Handler leaves empty, so both values end
        // with the same effect here.
        when (msg.what) {
            WHAT_UPDATE_TRIP_LIST->{
                Log.i(TAG,"\uD83E\uDD32 Handler: WHAT_UPDATE_TRIP_LIST")
                // This is an unchecked cast; it relies on onRidingLogHeadersFound being the only
                // sender of this code.
                mListener.onUpdateTripList(msg.obj as ArrayList<RidingLogHeaderInterface>)
                result = true
            }
            WHAT_NO_TRIP_LIST_FOUND->{
                Log.i(TAG,"\uD83E\uDD32 Handler: WHAT_NO_TRIP_LIST_FOUND")
                result = true
            }
            WHAT_UPDATE_FORMAT->{
                Log.i(TAG,"\uD83E\uDD32 Handler: WHAT_UPDATE_FORMAT")
                mListener.onUpdateFormat(msg.arg1,msg.arg2,msg.obj as Int)
                result = true
            }
            WHAT_UPDATE_MODEL->{
                Log.i(TAG,"\uD83E\uDD32 Handler: WHAT_UPDATE_MODEL")
                mListener.onUpdateModel(msg.obj as VehicleModel)
                result = true
            }
            WHAT_RIDING_LOG_DELETED->{
                Log.i(TAG,"\uD83E\uDD32 Handler: WHAT_RIDING_LOG_DELETED")
                mListener.onRidingLogHeaderDeleted(msg.obj as VehicleModel,msg.arg1)
                result = true
            }
            WHAT_UPDATE_RIDING_LOG_NAME->{
                Log.i(TAG,"\uD83E\uDD32 Handler: WHAT_UPDATE_RIDING_LOG_NAME")
                // The model is rebuilt from the ID in arg1, and arg2 holds the header ID.
                mListener.onRidingLogNameUpdatedFor(VehicleModel(msg.arg1),msg.arg2,msg.obj as String)
                result = false
            }
            WHAT_UPDATE_FOR_THUMBNAIL_GALLERY_UPDATE->{
                Log.i(TAG,"\uD83E\uDD32 Handler: WHAT_UPDATE_FOR_THUMBNAIL_GALLERY_UPDATE ")
                // Splits the Pair from onUpdateCustomThumbnailSuccess. The second element is cast
                // as nullable because the saved path may be null.
                mListener.onUpdateForThumbnailFromGalleryFor((msg.obj as Pair<*, *>).first as VehicleModel,msg.arg1,((msg.obj as Pair<*, *>).second as String?))
                result = false
            }
            WHAT_UPDATE_THUMBNAIL_OPTION->{
                Log.i(TAG,"\uD83E\uDD32 Handler: WHAT_UPDATE_THUMBNAIL_OPTION")
                // arg1 holds the header ID and arg2 the new option, for example 2 after a custom
                // thumbnail is saved.
                mListener.onUpdateThumbnailOption(msg.obj as VehicleModel,msg.arg1,msg.arg2)
                result = false
            }
            WHAT_REQUEST_ENABLE_GPS->{
                Log.i(TAG,"\uD83E\uDD32 Handler: WHAT_REQUEST_ENABLE_GPS")
                mListener.onRequestEnableGPS()
                result = false
            }
            WHAT_REQUEST_NEW_RIDING_LOG->{
                Log.i(TAG,"\uD83E\uDD32 Handler: WHAT_REQUEST_NEW_RIDING_LOG")
                mListener.onRequestNewRidingLog()
                result = false
            }
            else -> {
                result = false
            }
        }
        result
    }

    /**
     * Each WHAT code must be unique, because the handler picks its branch by msg.what alone.
     */
    companion object {
        private const val TAG = "TripListPresenter"
        private const val WHAT_UPDATE_TRIP_LIST = 1
        private const val WHAT_NO_TRIP_LIST_FOUND = 2
        private  const val WHAT_UPDATE_FORMAT = 3
        private const val WHAT_UPDATE_MODEL = 4
        private const val WHAT_RIDING_LOG_DELETED   = 5
        private const val WHAT_UPDATE_RIDING_LOG_NAME = 6
        private const val WHAT_UPDATE_FOR_THUMBNAIL_GALLERY_UPDATE = 7
        private const val WHAT_UPDATE_THUMBNAIL_OPTION = 8
        private const val WHAT_REQUEST_ENABLE_GPS = 9
        private const val WHAT_REQUEST_NEW_RIDING_LOG = 10
    }
}
