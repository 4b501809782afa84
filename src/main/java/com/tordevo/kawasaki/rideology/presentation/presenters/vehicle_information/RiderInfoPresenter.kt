/*
 * Presents a vehicle's stored and live data to a RiderInfoPresenterListener: model, information,
 * service indicator, status, last position and unit or format settings. One-shot use cases run on
 * VehicleInformationExecutor and call back through the listener interfaces this class implements,
 * while Rx subscriptions on the repositories push fresh values into the same callbacks. Every
 * callback that reaches the UI is turned into a Message and posted to mHandler, so the listener is
 * only called from the handler's thread. Connection-state changes and the first onResume call
 * update(), which reloads the model from the database and starts the fan-out in
 * onVehicleModelFound. An optional coroutine timer asks the cluster for fresh data every minute
 * while connected.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.vehicle_information

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleStatusInterface
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.ServiceIndicatorInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.ServiceIndicatorRepository
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.VehicleInformationRepository
import com.tordevo.kawasaki.rideology.domain.executors.vehicle_information.VehicleInformationExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.GetDeviceUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.GetVehicleModelPduUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ObserveConnectionStateUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.GetGeneralSettingsBleUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.GetGeneralSettingsDbUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.GetGeneralSettingsDbUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetLastVehiclePositionUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetLastVehiclePositionUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetServiceIndicatorUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetServiceIndicatorUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoClusterUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoClusterUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoDataBaseUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoDataBaseUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoManualRefreshStatusUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInfoManualRefreshStatusUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInformationOrderUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleInformationOrderUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleModelDataBaseUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleModelDataBaseUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleStatusBatteryUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information.GetVehicleStatusBatteryUseCaseListener
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collect

/**
 * Each use case receives this instance as its listener, so results from every data source come
 * back through the overrides below.
 */
class RiderInfoPresenter(listener: RiderInfoPresenterListener) : AbstractPresenter(), GetVehicleInfoDataBaseUseCaseListener, GetVehicleModelPduUseCaseListener, GetVehicleModelDataBaseUseCaseListener, GetServiceIndicatorUseCaseListener, GetVehicleInformationOrderUseCaseListener, GetLastVehiclePositionUseCaseListener, GetVehicleInfoClusterUseCaseListener, GetGeneralSettingsDbUseCaseListener, GetVehicleInfoManualRefreshStatusUseCaseListener, GetGeneralSettingsBleUseCaseListener,
    GetVehicleStatusBatteryUseCaseListener {

    /**
     * The WHAT_ codes are distinct Message.what values that tell the handler callback which
     * listener method to call.
     */
    companion object {
        private const val TAG = "RiderInfoPresenter"
        private const val WHAT_UPDATE_INFORMATION = 1
        private const val WHAT_UPDATE_SERVICE_IND = 2
        private const val WHAT_UPDATE_MODEL = 3
        private const val WHAT_UPDATE_INFO_ORDER = 4
        private const val WHAT_NOT_FOUND_INFORMATION = 5
        private const val WHAT_NOT_FOUND_SERVICE_IND = 6
        private const val WHAT_NOT_FOUND_VEHICLE_MOD = 7
        private const val WHAT_TIMEOUT_MESSAGE = 8
        private const val WHAT_DISCONNECTION = 9
        private const val WHAT_UPDATE_VEHICLE_POSITION = 10
        private const val WHAT_UPDATE_UNITS_AND_FORMAT = 11
        private const val WHAT_MANUAL_REFRESH_NOT_ALLOWED = 12
        private const val WHAT_MANUAL_NOT_ENABLE = 13
        private const val WHAT_SHOW_DUMMY_VALUES = 14
        private const val WHAT_UPDATE_STATUS = 15
        private const val WHAT_REQUEST_ENABLE_GPS = 16
        private const val WHAT_INIT_USER_LOCATION = 17
        private const val WHAT_REQUEST_USER_LOCATION = 18

        /**
         * Period of the cluster refresh timer in milliseconds: 60000 ms, one request per minute.
         */
        private const val TIME_TO_REQUEST_VEHICLE_IFO = 60000L
        /**
         * Serves both as the first tick value and, via toLong(), as the timer's start delay, so
         * the first tick fires at once.
         */
        private const val INITIAL_TIME = 0
        private const val INCREMENT_TIME = 1

        /**
         * Values accepted by checkGPSEnabled; they decide which location request goes to the
         * listener when GPS is on.
         */
        private const val SOURCE_PERMISSION_GRANTED = 1
        private const val SOURCE_LOCATION_REQUESTED = 2
        private const val DELAY_TIME = 0L
    }

    /**
     * Set only by initVehicleInfoUpdateTimer, so onDestroy checks isInitialized before cancelling
     * it.
     */
    private lateinit var job: Job
    private var mIsConnected = false
    /**
     * Can be replaced through setListener; the handler reads it when a message is handled, not
     * when it is posted.
     */
    private var mListener: RiderInfoPresenterListener = listener
    /**
     * Makes onResume run update() only on the first resume of this presenter.
     */
    private var mFirstLaunch = true
    /**
     * Built with Handler(Callback), so it binds to the Looper of the thread that constructs the
     * presenter; use-case callbacks may arrive on other threads and are hopped here before the
     * listener sees them.
     */
    private val mHandler = Handler(Handler.Callback { msg: Message ->
        when (msg.what) {
            WHAT_UPDATE_INFORMATION -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_INFORMATION")
                val information = msg.obj as VehicleInformationInterface
                mListener.onUpdateVehicleInformation(information)
            }
            WHAT_UPDATE_SERVICE_IND -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_SERVICE_IND")
                val serviceIndicatorInterface = msg.obj as ServiceIndicatorInterface
                mListener.onUpdateServiceIndicator(serviceIndicatorInterface)
            }
            WHAT_UPDATE_MODEL -> {
                Log.i(TAG, "Handler: WHAT_NOT_FOUND_INFORMATION")
                val model = msg.obj as VehicleModel
                mListener.onUpdateVehicleModel(model)
            }
            WHAT_UPDATE_INFO_ORDER -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_INFO_ORDER")
                val order = msg.obj as HashMap<Int, Int>
                mListener.onUpdateVehicleInformationFeaturesOrder(order)
            }
            WHAT_NOT_FOUND_INFORMATION -> {
                Log.i(TAG, "Handler: WHAT_NOT_FOUND_INFORMATION")
                mListener.onVehicleInformationNotFound()
            }
            WHAT_NOT_FOUND_SERVICE_IND -> {
                Log.i(TAG, "Handler: WHAT_NOT_FOUND_SERVICE_IND")
                mListener.onServiceIndicatorNotFound()
            }
            WHAT_NOT_FOUND_VEHICLE_MOD -> {
                Log.i(TAG, "Handler: WHAT_NOT_FOUND_VEHICLE_MOD")
                mListener.onVehicleModelNotFound()
            }
            WHAT_TIMEOUT_MESSAGE -> {
                Log.i(TAG, "Handler: WHAT_TIMEOUT_MESSAGE")
            }
            WHAT_DISCONNECTION -> {
                Log.i(TAG, "Handler: WHAT_DISCONNECTION")
                mListener.onDisconnectionEvent()
            }
            WHAT_UPDATE_VEHICLE_POSITION -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_VEHICLE_POSITION")
                val vehiclePosition = msg.obj as Pair<Double, Double>
                mListener.onUpdateVehiclePosition(vehiclePosition.first, vehiclePosition.second)
            }

            // Four values arrive in one message: arg1 is the distance and speed unit, arg2 the
            // mileage unit, and obj holds the boxed date format.
            WHAT_UPDATE_UNITS_AND_FORMAT -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_UNITS_AND_FORMAT")
                // sendingUid carries the clock format value
                mListener.onUpdateUnitsAndFormat(msg.arg1, msg.arg2, msg.obj as Int, msg.sendingUid)
            }

            WHAT_MANUAL_REFRESH_NOT_ALLOWED -> {
                Log.i(TAG, "Handler: WHAT_MANUAL_REFRESH_NOT_ALLOWED")
                mListener.onManualRefreshNotAllowed()
            }
            WHAT_MANUAL_NOT_ENABLE -> {
                Log.i(TAG, "Handler: WHAT_MANUAL_NOT_ENABLE")
                mListener.onManualRefreshNotEnable()
            }
            WHAT_UPDATE_STATUS -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_STATUS")
                val vehicleStatusInterface = msg.obj as VehicleStatusInterface
                mListener.onUpdateVehicleStatus(vehicleStatusInterface)
            }
            WHAT_SHOW_DUMMY_VALUES -> {
                Log.i(TAG, "Handler: WHAT_SHOW_DUMMY_VALUES")
                mListener.onShowDummyValues()
            }
            WHAT_REQUEST_ENABLE_GPS -> {
                Log.i(TAG, "Handler: WHAT_REQUEST_ENABLE_GPS")
                mListener.onRequestEnableGPS()
            }
            WHAT_INIT_USER_LOCATION -> {
                Log.i(TAG, "Handler: WHAT_INIT_USER_LOCATION")
                mListener.onRequestInitLocation()
            }
            WHAT_REQUEST_USER_LOCATION -> {
                Log.i(TAG, "Handler: WHAT_REQUEST_USER_LOCATION")
                mListener.onRequestUserLocation()
            }
        }
        // Returning false lets the Handler also run its own handleMessage, which this class does
        // not override.
        false
    })

    /**
     * Executed afresh on every update() with a new DeviceObserver, so each refresh reports the
     * current device once.
     */
    private var currentDevice = GetDeviceUseCase()
    private val connectionStateUseCase = ObserveConnectionStateUseCase()
    private val mConnectionStateObserver = ConnectionStateObserver()
    /**
     * Holds every repository subscription made in init, so onDestroy can drop them all with one
     * call.
     */
    private val mDisposables = CompositeDisposable()
    /**
     * Starts as VehicleModel(255) and is replaced in onVehicleModelFound; the timer and
     * onGeneralSettingsReceivedAndStored read whatever value is current.
     */
    internal lateinit var model: VehicleModel

    /**
     * Order matters: model must be set before the connection observer starts, because
     * setConnection reads model.modelID and a lateinit read before assignment would throw.
     */
    init {
        // Any callback that sees modelID 255 on this field treats it as this initial value and
        // skips its work.
        model = VehicleModel(255)
        subscribeVehiclePosition()
        subscribeServiceIndicator()
        subscribeVehicleInformation()
        subscribeGeneralSettings()
        subscribeVehicleStatus()
        // From here each emitted BLE state reaches setConnection, which calls update() for every
        // state.
        connectionStateUseCase.execute(mConnectionStateObserver, null)
    }

    override fun onCreate(savedInstanceState: Bundle?){
        Log.i(TAG, "onCreate")
        // When a state is already known it is applied at once, so update() runs here and again in
        // the first onResume.
        val connectionState = BLEManager.getState().get()
        if (connectionState  != null) {
            Log.i(TAG, "get connection state: $connectionState")
            setConnection(connectionState)
        }
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
    }

    override fun onResume() {
        Log.i(TAG, "onResume")

        // Later resumes do not refresh; new data then comes from the subscriptions, connection
        // changes or a manual refresh.
        if(mFirstLaunch){
            mFirstLaunch = false
            update()
        }
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
    }

    /**
     * Disposing the observers and cancelling the timer stops new callbacks; clearing the handler
     * drops messages already queued, so the listener is not called after destroy.
     */
    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        mConnectionStateObserver.dispose()
        mDisposables.dispose()
        if (::job.isInitialized) job.cancel()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Reached both from the database use case and from the two vehicle-information subscriptions.
     */
    override fun onVehicleInfoFound(information: VehicleInformationInterface) {
        Log.i(TAG, "onVehicleInfoFound")
        val msg = Message()
        msg.what = WHAT_UPDATE_INFORMATION
        msg.obj = information
        mHandler.sendMessage(msg)
    }

    /**
     * Records a last connection date for VehicleModel(0), then queues two messages; the handler
     * runs them in order, so the listener hears "not found" before it is told to show dummy
     * values.
     */
    override fun onVehicleInfoNotFound() {
        Log.i(TAG, "onVehicleInfoNotFound")
        VehicleModelDataSource.setLastConnectionDateFor(VehicleModel(0))
        mHandler.sendEmptyMessage(WHAT_NOT_FOUND_INFORMATION)
        mHandler.sendEmptyMessage(WHAT_SHOW_DUMMY_VALUES)
    }

    override fun onVehicleModelNotReceived() {
        Log.i(TAG, "onVehicleModelNotReceived")

        mHandler.sendEmptyMessage(WHAT_NOT_FOUND_VEHICLE_MOD)
    }

    /**
     * A PDU model with modelID 255 is ignored completely: no information request and no model
     * update for the listener.
     */
    override fun onVehicleModelReceived(model: VehicleModel) {
        Log.i(TAG, "onVehicleModelReceived: model= ${model.modelID}")

        if(model.modelID != 255) {
            getVehicleInformation(model)
            val msg = Message()
            msg.what = WHAT_UPDATE_MODEL
            msg.obj = model
            mHandler.sendMessage(msg)
        }
    }

    /**
     * Central fan-out after update(): stores the model, then starts the database reads for
     * information, position, settings, service indicator and status, each answering through its
     * own callback.
     */
    override fun onVehicleModelFound(model: VehicleModel) {
        Log.i(TAG, "onVehicleModelFound")
        this.model = model
        getVehicleInformation(model)
        getLastVehiclePosition(model)
        getGeneralSettings(model)
        getServiceIndicatorAndVehicleStatusForModel(model)
        // Cluster data is only requested while connected; otherwise the screen shows only what the
        // database holds.
        if(BLEManagerDataRepository.getConnectionState() == BLEConnectionState.CONNECTED){
            getDataFromCluster(model)
        }
        // The model message is queued after the use cases start, so the listener may receive their
        // results before or after the model itself.
        val msg = Message()
        msg.what = WHAT_UPDATE_MODEL
        msg.obj = model
        mHandler.sendMessage(msg)
    }

    override fun onVehicleModelNotFound() {
        Log.i(TAG, "onVehicleModelNotFound")
    }

    override fun onServiceIndicatorNotFound() {
        Log.i(TAG, "onServiceIndicatorNotFound")

        mHandler.sendEmptyMessage(WHAT_NOT_FOUND_SERVICE_IND)
    }

    override fun onServiceIndicatorFound(serviceIndicatorInterface: ServiceIndicatorInterface) {
        Log.i(TAG, "onServiceIndicatorFound: ")

        val msg = Message()
        msg.what = WHAT_UPDATE_SERVICE_IND
        msg.obj = serviceIndicatorInterface
        mHandler.sendMessage(msg)
    }

    /**
     * Once the feature order is known, information and service indicator are requested again so
     * the listener can lay them out in that order.
     */
    override fun onVehicleInformationFeatureOrderFoundFor(model: VehicleModel, orderMap: HashMap<Int, Int>) {
        Log.i(TAG, "onVehicleInformationFeatureOrderFound: order= $orderMap")

        getVehicleInformation(model)
        getServiceIndicator(model)

        val msg = Message()
        msg.what = WHAT_UPDATE_INFO_ORDER
        msg.obj = orderMap
        mHandler.sendMessage(msg)
    }

    override fun onVehicleInformationFeatureOrderNotFound() {
        Log.e(TAG, "onVehicleInformationFeatureOrderNotFound : ")
    }

    override fun onUpdateVehicleStatusFound(status: VehicleStatusInterface) {
        Log.i(TAG, "onUpdateVehicleStatusFound")

        val msg = Message()
        msg.what = WHAT_UPDATE_STATUS
        msg.obj = status
        mHandler.sendMessage(msg)
    }

    override fun onVehicleStatusNotFound() {
        Log.e(TAG, "onVehicleStatusNotFound")
    }

    /**
     * Also called by subscribeVehiclePosition, so stored and live positions take the same path;
     * latitude and longitude travel as a Pair in msg.obj.
     */
    override fun onLastVehiclePositionFound(latitude: Double, longitude: Double) {
        Log.i(TAG, "onLastVehiclePositionFound: latitude= $latitude, longitude= $longitude ")

        val msg = Message()
        msg.what = WHAT_UPDATE_VEHICLE_POSITION
        msg.obj = Pair(latitude, longitude)
        mHandler.sendMessage(msg)
    }

    override fun onLastVehiclePositionNotFound() {
        Log.e(TAG, "onLastVehiclePositionNotFound")
    }

    override fun onVehicleInfoFoundFromCluster(information: VehicleInformationInterface) {
        Log.i(TAG, "onVehicleInfoFoundFromCluster")
    }

    override fun onVehicleInfoNotFoundFromCluster() {
        Log.e(TAG, "onVehicleInfoNotFoundFromCluster")
    }

    override fun onGeneralSettingsNotFound() {
        Log.e(TAG, "onGeneralSettingsNotFound")
    }

    /**
     * For example, settings with distance unit 1, mileage unit 0, date format 2 and clock format 1
     * reach onUpdateUnitsAndFormat(1, 0, 2, 1).
     */
    override fun onGeneralSettingsFound(settings: GeneralSettingsInterface) {
        Log.i(TAG, "onGeneralSettingsFound")
        val msg = Message()
        msg.what = WHAT_UPDATE_UNITS_AND_FORMAT
        msg.arg1 = settings.unitDistanceAndSpeedValue
        msg.arg2 = settings.unitMilegeValue
        msg.obj = settings.dateFormatValue
        msg.sendingUid = settings.clockFormatValue
        mHandler.sendMessage(msg)
    }

    /**
     * Answer to requestStateForManualRefresh when a refresh may go ahead; it runs the same full
     * update() as a connection change.
     */
    override fun onManualRefreshAllowed() {
        Log.i(TAG, "onManualRefreshAllowed")
        update()
    }

    override fun onManualRefreshNotAllowed() {
        Log.i(TAG, "onManualRefreshNotAllowed")

        val msg = Message()
        msg.what = WHAT_MANUAL_REFRESH_NOT_ALLOWED
        mHandler.sendMessage(msg)
    }

    override fun onManualRefreshNotEnable() {
        Log.i(TAG, "onManualRefreshNotEnable")

        val msg = Message()
        msg.what = WHAT_MANUAL_NOT_ENABLE
        mHandler.sendMessage(msg)
    }

    override fun onNoConnectionAvailableForRequest() {
        Log.e(TAG, "onNoConnectionAvailableForRequest")
    }

    override fun onGeneralSettingsNotReceived() {
        Log.e(TAG, "onGeneralSettingsNotReceived")
    }

    /**
     * After fresh settings are stored, they are read back from the database for the current model,
     * unless the model still carries modelID 255.
     */
    override fun onGeneralSettingsReceivedAndStored() {
        Log.i(TAG, "onGeneralSettingsReceivedAndStored: for model: ${model.commercialName}")
        if(model.modelID != 255) {
            getGeneralSettings(model)
        }
    }

    /**
     * Swapping the listener affects messages still in the queue too, since the handler looks up
     * mListener when it runs.
     */
    fun setListener(listener: RiderInfoPresenterListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

    /**
     * Two independent requests: the database model read leads on to onVehicleModelFound or
     * onVehicleModelNotFound, and the device query ends in DeviceObserver.
     */
    fun update() {
        Log.i(TAG, "update")
        getVehicleModelFromBD()
        currentDevice.execute(DeviceObserver(),null)
    }

    /**
     * The use case answers through exactly one of onManualRefreshAllowed,
     * onManualRefreshNotAllowed or onManualRefreshNotEnable.
     */
    fun requestStateForManualRefresh(){
        Log.i(TAG, "requestStateForManualRefresh: ")
        val getVehicleInfoManualRefreshStatusUseCase = GetVehicleInfoManualRefreshStatusUseCase(this,
            VehicleInformationExecutor.getInstance())
        getVehicleInfoManualRefreshStatusUseCase.execute()
    }

    /**
     * With GPS off, the listener is asked to enable it whatever the source; with GPS on, source 1
     * starts location init, source 2 requests the user's location, and any other value sends
     * nothing.
     */
    fun checkGPSEnabled(source: Int){
        val phoneLocationManager = RideologyApp.getInstance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (phoneLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            when(source){
                SOURCE_PERMISSION_GRANTED -> {
                    mHandler.sendEmptyMessage(WHAT_INIT_USER_LOCATION)
                }
                SOURCE_LOCATION_REQUESTED -> {
                    mHandler.sendEmptyMessage(WHAT_REQUEST_USER_LOCATION)
                }
            }
        } else {
            mHandler.sendEmptyMessage(WHAT_REQUEST_ENABLE_GPS)
        }
    }

    /**
     * Public entry so a caller can ask for information of a chosen model without reloading the
     * model from the database.
     */
    fun requestVehcileInformation(model: VehicleModel) {
        getVehicleInformation(model)
    }

    /**
     * Each call builds a new use case; the result comes back through onVehicleInfoFound or
     * onVehicleInfoNotFound.
     */
    private fun getVehicleInformation(model: VehicleModel){
        Log.i(TAG, "getVehicleInformation")

        val getVehicleInformationUseCase = GetVehicleInfoDataBaseUseCase(model, this, VehicleInformationExecutor.getInstance())
        getVehicleInformationUseCase.execute()
    }

    /**
     * The answer arrives through onUpdateVehicleStatusFound or onVehicleStatusNotFound.
     */
    private fun getVehicleStatus(model: VehicleModel){
        Log.i(TAG, "getVehicleStatus")

        val getVehicleStatusUseCase = GetVehicleStatusBatteryUseCase(model, this, VehicleInformationExecutor.getInstance())
        getVehicleStatusUseCase.execute()
    }

    private fun getServiceIndicator(model: VehicleModel){
        Log.i(TAG, "getServiceIndicator")

        val getServiceIndicator= GetServiceIndicatorUseCase(model, this, VehicleInformationExecutor.getInstance())
        getServiceIndicator.execute()
    }

    /**
     * Start of the update chain; its result decides which model all later requests use.
     */
    private fun getVehicleModelFromBD(){
        Log.i(TAG, "getVehicleModelFromBD")

        val getVehicleModelUseCase = GetVehicleModelDataBaseUseCase(this, VehicleInformationExecutor.getInstance())
        getVehicleModelUseCase.execute()
    }

    private fun getVehicleInformationFeaturesOrder(model: VehicleModel){
        Log.i(TAG, "getVehicleInformationFeaturesOrder: ")

        val getVehicleInformationOrderUseCase = GetVehicleInformationOrderUseCase(model, this, VehicleInformationExecutor.getInstance())
        getVehicleInformationOrderUseCase.execute()
    }

    private fun getLastVehiclePosition(model: VehicleModel){
        Log.i(TAG, "getLastVehiclePosition")

        val getLastVehiclePositionUseCase = GetLastVehiclePositionUseCase(model, this, VehicleInformationExecutor.getInstance())
        getLastVehiclePositionUseCase.execute()
    }


    /**
     * Live positions from the repository reuse onLastVehiclePositionFound, so they reach the
     * listener exactly like stored ones.
     */
    private fun subscribeVehiclePosition(){
        Log.i(TAG, "subscribeVehiclePosition")

        VehicleInformationRepository.vehicleLatLong.asObservable()
            .subscribe { vehiclePosition ->
                Log.i(TAG, "vehicleLatLong")
                onLastVehiclePositionFound(vehiclePosition.latitude, vehiclePosition.longitude)
            }.also { mDisposables.add(it) }
    }

    private fun subscribeServiceIndicator(){
        Log.i(TAG, "subscribeServiceIndicator")

        // Values are forwarded when no model is reported as connected, or when the connected
        // model's modelID is not 255.
        ServiceIndicatorRepository.serviceIndicator.asObservable()
                .subscribe { serviceIndicatorInterface ->
                    val currentVehicleModel = VehicleModelDataSource.getCurrentVehicleModelConnected()
                    if(currentVehicleModel == null || currentVehicleModel.modelID != 255){
                        onServiceIndicatorFound(serviceIndicatorInterface!!)
                    }
                }.also { mDisposables.add(it) }
    }

    private fun subscribeVehicleInformation(){
        Log.i(TAG, "subscribeVehicleInformation")

        // Two separate information streams are watched; both pass the same modelID filter and end
        // in onVehicleInfoFound.
        VehicleInformationRepository.vehicleInformation.asObservable()
            .subscribe {vehicleInformation ->
                Log.i(TAG, "subscribeVehicleInformation: " + vehicleInformation.description())
                val currentVehicleModel = VehicleModelDataSource.getCurrentVehicleModelConnected()
                if(currentVehicleModel == null || currentVehicleModel.modelID != 255){
                    onVehicleInfoFound(vehicleInformation)
                }
            }.also { mDisposables.add(it) }

        VehicleInformationRepository.vehicleInformation8202.asObservable()
            .subscribe {vehicleInformation ->
                Log.i(TAG, "subscribeVehicleInformation8202: " + vehicleInformation.description())
                val currentVehicleModel = VehicleModelDataSource.getCurrentVehicleModelConnected()
                if(currentVehicleModel == null || currentVehicleModel.modelID != 255){
                    onVehicleInfoFound(vehicleInformation)
                }
            }.also { mDisposables.add(it) }

    }

    private fun subscribeGeneralSettings(){
        Log.i(TAG, "subscribeGeneralSettings")

        // Settings pushed by the repository use the same filter as the other subscriptions before
        // being packed into a message.
        GeneralSettingsRepository.getGeneralSettings().asObservable()
            .subscribe { generalSettingsInterface ->
                Log.i(TAG, "")
                val currentVehicleModel = VehicleModelDataSource.getCurrentVehicleModelConnected()
                if(currentVehicleModel == null || currentVehicleModel.modelID != 255) {
                    Log.i(TAG, "updateGeneralSettings: Rx")
                    onGeneralSettingsFound(generalSettingsInterface)
                }
            }.also { mDisposables.add(it) }
    }

    private fun subscribeVehicleStatus(){
        Log.i(TAG, "subscribeVehicleStatus")

        // Unlike the other subscriptions, status values are forwarded without checking the
        // connected model.
        VehicleInformationRepository.vehicleStatus.asObservable()
            .subscribe { vehicleStatusInterface ->
                onUpdateVehicleStatusFound(vehicleStatusInterface)
            }.also { mDisposables.add(it) }
    }

    /**
     * Called from onVehicleModelFound and from each timer tick, only while the BLE state is
     * CONNECTED.
     */
    internal fun getDataFromCluster(model: VehicleModel){
        Log.i(TAG, "getDataFromCluster: model= ${model.commercialName}")

        val getVehicleInfoClusterUseCase = GetVehicleInfoClusterUseCase(model, this, VehicleInformationExecutor.getInstance())
        getVehicleInfoClusterUseCase.execute()
        //request general settings from cluster
        ControlPointCharacteristicsManager.writePduRequestGeneralSettings()

    }

    private fun getGeneralSettings(model: VehicleModel){
        Log.i(TAG, "getGeneralSettings")

        val getGeneralSettingsDbUseCase = GetGeneralSettingsDbUseCase(model, this, VehicleInformationExecutor.getInstance())
        getGeneralSettingsDbUseCase.execute()
    }

    /**
     * Every state ends in update(); any state other than CONNECTED first tells the listener about
     * a disconnection, so the screen resets before new data arrives.
     */
    private fun setConnection(state: BLEConnectionState){

        when (state) {
            BLEConnectionState.CONNECTED -> {
                Log.i(TAG, "setConnection CONNECTED ${model.modelID}")
                mIsConnected = true
                update()
            }

            // The disconnection message is queued before update() starts its asynchronous reads,
            // so it reaches the listener first.
            BLEConnectionState.DISCONNECTED -> {
                Log.i(TAG, "setConnection DISCONNECTED ${model.modelID}")
                val msg = Message()
                msg.what = WHAT_DISCONNECTION
                mHandler.sendMessage(msg)
                update()
            }

            else -> {
                // Intermediate or unknown states are handled like a disconnection.
                Log.i(TAG, "setConnection STATE = $state model= ${model.modelID}")
                val msg = Message()
                msg.what = WHAT_DISCONNECTION
                mHandler.sendMessage(msg)
                update()
            }
        }
    }

    /**
     * Groups the two reads onVehicleModelFound needs for the service indicator and battery status.
     */
    private fun getServiceIndicatorAndVehicleStatusForModel(model: VehicleModel){
        Log.i(TAG, "getServiceIndicatorAndVehicleStatusForModel  ${model.commercialName}")

        getServiceIndicator(model)
        getVehicleStatus(model)
    }

    /**
     * The launched coroutine runs on the main dispatcher, so getDataFromCluster and the model read
     * happen there, not on the Timer thread.
     */
    fun initVehicleInfoUpdateTimer(){
        Log.i(TAG, "initVehicleInfoUpdateTimer")

        job = CoroutineScope(Dispatchers.Main).launch {
            tickFlows(TIME_TO_REQUEST_VEHICLE_IFO).collect {
                // The connection is checked on each tick, so a disconnected period just skips
                // requests and they resume after reconnecting.
                if(BLEManagerDataRepository.getConnectionState() == BLEConnectionState.CONNECTED){
                    Log.i(TAG, "Vehicle is connected, model: ${model.commercialName}, request vehicle information")
                    getDataFromCluster(model)
                }
            }
        }
    }

    /**
     * Emits 0, 1, 2, … from a java.util.Timer: the first value at once, then one every totalTime
     * milliseconds; after three minutes with 60000 ms, values 0 to 3 have been sent.
     */
    private fun tickFlows(totalTime: Long): Flow<Int> {
        return callbackFlow {

            val timer = Timer()
            var time = INITIAL_TIME
            // scheduleAtFixedRate runs on the Timer's own thread; trySend hands each value to the
            // collector without suspending.
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    try {
                        // trySend reports failure through its result, such as a full buffer or a
                        // closed channel; the catch only logs if an exception escapes.
                        trySend(time)
                    } catch (e: Exception) {
                        Log.i(TAG, "Exception: ${e.message}")
                    }
                    time += INCREMENT_TIME
                }
            }, INITIAL_TIME.toLong(), totalTime)
            // Cancelling the collecting job closes the flow, and this block then cancels the Timer
            // so its thread stops.
            awaitClose { timer.cancel() }
        }
    }

    /**
     * Cancelling the job stops collection and, through awaitClose, the Timer.
     */
    fun stopVehicleInfoUpdateTimer(){
        Log.i(TAG, "stopVehicleInfoUpdateTimer")

        job.cancel()
    }

    /**
     * Delivers the current BLE device to the listener; on error the listener receives null, so it
     * hears back in both cases.
     */
    inner class DeviceObserver: DisposableSingleObserver<BLEDevice>(){
        override fun onSuccess(device: BLEDevice) {
            Log.i(TAG, "DeviceObserver onSuccess $device")
            mListener.onCurrentDevice(device)
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "DeviceObserver onError: ",e)
            mListener.onCurrentDevice(null)
        }
    }

    /**
     * Receives each connection state from ObserveConnectionStateUseCase for as long as it is not
     * disposed in onDestroy.
     */
    inner class ConnectionStateObserver: DisposableObserver<BLEConnectionState>(){
        override fun onComplete() {
            Log.i(TAG, "ConnectionStateObserver onComplete")
        }

        /**
         * Every emission, including a repeat of the same state, triggers setConnection and
         * therefore a full update().
         */
        override fun onNext(state: BLEConnectionState) {
            Log.i(TAG, "ConnectionStateObserver onNext ${state.name}")
            setConnection(state)
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "GetConnectionStateObserver onError: ",e)
        }
    }
}
