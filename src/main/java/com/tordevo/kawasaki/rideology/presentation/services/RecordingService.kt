/*
 * Runs a bound Android service that drives the bike's riding log over BLE and exposes its progress
 * as LiveData. Start, pause and resume only request a vehicle status. The transition itself
 * happens in changeState, either when the requested reply arrives and isVehicleReady passes, or
 * when the BLE connection drops or returns. changeState moves between RecordingStatus values,
 * writes the riding-log start and stop commands, and runs a one-day CountDownTimer that stops and
 * saves the log. One-shot events (stop your bike, day log done, units update) reach clients
 * through serviceEvents, and stop and discard act directly without a status request.
 */
package com.tordevo.kawasaki.rideology.presentation.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.general_settings.GeneralSettingsDataSource
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleStatus
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduVehicleStatus
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager
import com.tordevo.kawasaki.rideology.presentation.model.RecordingStatus
import com.tordevo.kawasaki.rideology.presentation.utils.Event

import io.reactivex.disposables.Disposable

import kotlin.math.roundToInt

class RecordingService : Service() {

    companion object {
        private val TAG = "${RecordingService::class.java.simpleName}"

        /**
         * Upper bounds used by isVehicleReady. Both comparisons are strict, so a reading equal to
         * the bound counts as not ready.
         */
        private val MAX_WHEEL_SPEED = 4.99
        private val MAX_THROTTLE_POSITION = 4.6875
        /**
         * One day in milliseconds (24 × 60 × 60 × 1000). It is both the timer length and the
         * elapsed-time cutoff in onTick.
         */
        private val DAY_IN_MILLIS = 86400000L
        private val CHANNEL_ID = "RecordingServiceChannel"
        const val NOTIFICATION_ID = 1
        const val STOP_YOUR_BIKE = 0
        const val DAY_LOG = 1
        const val UPDATE_UNITS = 2
    }

    private val binder = RecordingServiceBinder()
    private var bleStateDisposable: Disposable? = null
    private var vehicleStatusDisposable: Disposable? = null
    private var generalSettingsDisposable: Disposable? = null
    /**
     * Gate for the vehicle status stream. It is set only when a request is actually written and
     * cleared after the first reply is handled, so status PDUs that were not asked for never
     * change state.
     */
    private var vehicleStatusWasRequested = false

    /** The status before a manual pause or resume, put back when the bike refuses the change. */
    private var statusBeforeManualChange: RecordingStatus? = null
    private val _status = MutableLiveData<RecordingStatus>().apply {
        value = RecordingStatus.NotStarted()
    }
    /**
     * Set only when a new header is created, not on resume, so onTick measures time since the
     * first start, pauses included.
     */
    var baseTime: Long = 0
    /**
     * Stays -1 until createRidingLogHeader returns an id. saveRidingLog and getDistance pass
     * whatever value is held.
     */
    private var headerID = -1
    private val _serviceEvents = MutableLiveData<Event<Int>>()

    private val notification: Notification by lazy {
        NotificationCompat.Builder(this@RecordingService, CHANNEL_ID)
                .setSmallIcon(R.drawable.device_bike)
                .setContentTitle("Riding Log")
                .setContentText("Recording...")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()
    }

    val status: LiveData<RecordingStatus>
        get() {
            return _status
        }

    /**
     * postValue lets stream callbacks on other threads update the status, but _status.value keeps
     * the old value until the main thread applies the new one.
     */
    private fun setStatus(status: RecordingStatus) {
        _status.postValue(status)
    }

    val serviceEvents: LiveData<Event<Int>>
        get() {
            return _serviceEvents
        }

    /**
     * Each event reaches the main thread on its own. postValue keeps only the last value posted
     * before the main thread runs, so a units update (the bike's general settings arrive every few
     * riding-log messages) could hide a stop-your-bike warning.
     */
    private fun setEvent(id: Int) {
        Handler(Looper.getMainLooper()).post { _serviceEvents.value = Event(id) }
    }

    /**
     * Ticks once a second and is restarted with a full day on every resume, so the onTick check
     * against baseTime is what ends the log. Example: start, pause at 10 h, resume at 12 h; the
     * timer alone would finish at 36 h, but onTick calls dayLogComplete once 24 h have passed
     * since baseTime.
     */
    private val timer = object : CountDownTimer(DAY_IN_MILLIS, 1000) {
        override fun onFinish() {
            Log.d(TAG, "onFinish")
            dayLogComplete()
        }

        override fun onTick(millisUntilFinished: Long) {
            val currentTime = SystemClock.elapsedRealtime() - baseTime
            if (currentTime.toInt() >= DAY_IN_MILLIS) {
                dayLogComplete()
            }
        }
    }

    /**
     * The three subscriptions last as long as the service and run whether or not a recording is
     * active. onDestroy disposes all of them and cancels the timer.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")
        createNotificationChannel()
        subscribeToBleState()
        subscribeToVehicleStatus()
        subscribeToGeneralSettings()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        bleStateDisposable?.dispose()
        vehicleStatusDisposable?.dispose()
        generalSettingsDisposable?.dispose()
        timer.cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): RecordingServiceBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // If the system kills the process, it does not restart this service.
        return Service.START_NOT_STICKY
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O onward; earlier versions use the
        // priority set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                    CHANNEL_ID,
                    "Riding Log Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            )

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(serviceChannel)
        }
    }

    fun startRecording() {
        Log.i(TAG, "startOrResume")
        // Cleared so that a not-ready reply does not restore an older status. Nothing changes here
        // until the requested reply reaches changeState.
        statusBeforeManualChange = null
        requestVehicleStatus()

    }

    fun statAfterManualPause() {
        Log.i(TAG, "statAfterManualPause")
        // Saved before the optimistic status is posted, so a not-ready reply can put it back.
        // Without a BLE connection no request is written, and only the posted status takes effect.
        statusBeforeManualChange = _status.value
        setStatus(RecordingStatus.PlayAfterManualPaused())
        requestVehicleStatus()
    }

    fun pauseRecording() {
        Log.i(TAG, "pauseRecording")
        statusBeforeManualChange = _status.value
        setStatus(RecordingStatus.ManualPaused())
        requestVehicleStatus()
    }

    /**
     * Stops the bike's riding log, then saves before resetting the status. The header is completed
     * with the distance read from headerID.
     */
    fun stopRecording() {
        stopRidingLog()
        saveRidingLog()
        setStatus(RecordingStatus.NotStarted())
        stopForeground(true)
        timer.cancel()
    }

    /**
     * Same teardown as stopRecording, except that saveRidingLog is not called, so the header is
     * not completed.
     */
    fun discardLog() {
        stopRidingLog()
        setStatus(RecordingStatus.NotStarted())
        stopForeground(true)
        timer.cancel()
    }

    private fun subscribeToBleState() {
        Log.d(TAG, "subscribeToBleState -> subscribed")
        val disposable = BLEManagerDataRepository.observeConnectionState()
                .subscribe {
                    Log.d(TAG, "subscribeToBleState -> $it")
                    when (it) {
                        // Reconnecting resumes only the Paused state, and disconnecting pauses
                        // only Recording. Other states ignore connection changes.
                        BLEConnectionState.CONNECTED -> if (_status.value is RecordingStatus.Paused) changeState()
                        BLEConnectionState.DISCONNECTED -> if (_status.value is RecordingStatus.Recording) changeState()
                        else -> {
                        }
                    }
                }
        bleStateDisposable = disposable
    }

    private fun subscribeToVehicleStatus() {
        Log.d(TAG, "subscribeToVehicleStatus -> subscribed")
        val disposable = DataSourceCharacteristicManager.rxPduVehicleStatus
                .asObservable()
                .filter { vehicleStatusWasRequested }
                .subscribe {
                    if (isVehicleReady(it)) changeState() else {
                        // When the bike is not ready, the status saved before a manual pause or
                        // resume is restored (if there is one) and the user is warned.
                        statusBeforeManualChange?.let { before -> setStatus(before) }
                        stopYourBike()
                    }
                    statusBeforeManualChange = null

                    vehicleStatusWasRequested = false
                }
        vehicleStatusDisposable = disposable

    }

    private fun subscribeToGeneralSettings() {
        Log.d(TAG, "subscribeToVehicleStatus -> subscribed")
        val disposable = DataSourceCharacteristicManager.rxPduGeneralSettings
                .asObservable()
                .subscribe {
                    setEvent(UPDATE_UNITS)
                }
        generalSettingsDisposable = disposable

    }

    /**
     * Called from the timer once a day has elapsed. The log is stopped and saved before DAY_LOG is
     * posted.
     */
    private fun dayLogComplete() {
        stopRidingLog()
        stopRecording()
        setEvent(DAY_LOG)
    }

    /**
     * Picks the transition from the current status. NotStarted starts a new header and log;
     * Recording pauses; Paused or PlayAfterManualPaused resumes the log; ManualPaused stops the
     * log and timer without changing the status; any other status is posted as Recording.
     */
    private fun changeState() {
        Log.d(TAG, "changeState -> ${_status.value}")
        val value = _status.value
        when {
            value is RecordingStatus.NotStarted -> {
                startRidingLogWhenNotStarted()
                setStatus(RecordingStatus.Started())
                setStatus(RecordingStatus.Recording())
                timer.start()
            }
            value is RecordingStatus.Recording -> {
                stopRidingLog()
                setStatus(RecordingStatus.Paused())
                timer.cancel()
            }
            value is RecordingStatus.Paused ||
                    value is RecordingStatus.PlayAfterManualPaused -> {
                startRidingLog()
                setStatus(RecordingStatus.Recording())
                timer.start()
            }
            value is RecordingStatus.ManualPaused -> {
                stopRidingLog()
                timer.cancel()
            }
            else -> {
                setStatus(RecordingStatus.Recording())
            }
        }
    }

    private fun startRidingLogWhenNotStarted() {
        // Entering the foreground with the ongoing notification keeps the service running while it
        // records in the background.
        startForeground(NOTIFICATION_ID, notification)
        // With no paired vehicle no header is created, so headerID, baseTime and the riding-log
        // start are all skipped.
        createRidingLogHeader()?.let {
            this.headerID = it
            startRidingLog()
            baseTime = SystemClock.elapsedRealtime()
        }
    }

    //Send event to the page to show a stop you bike message
    private fun stopYourBike() {
        setEvent(STOP_YOUR_BIKE)
    }

    /**
     * Returns the repository's new header id for the last paired vehicle, or null when none is
     * known.
     */
    private fun createRidingLogHeader(): Int? {
        val vehicle = VehicleModelDataSource.lastVehicleModelPaired
        vehicle?.let {
            return RidingLogRepository.createNewRidingLogHeaderFor(it)
        }
        return null
    }

    private fun requestVehicleStatus() {
        Log.d(TAG, "requestVehicleStatus")
        if (BLEManagerDataRepository.connectionState == BLEConnectionState.CONNECTED) {
            Log.d(TAG, "requestVehicleStatus -> writePduRequestVehicleStatus")
            // Set before the write so that the reply passes the filter in
            // subscribeToVehicleStatus.
            vehicleStatusWasRequested = true
            ControlPointCharacteristicsManager.writePduRequestVehicleStatus(PduRequestVehicleStatus())
        }
    }

    /**
     * Turns on riding-log collection in the repository for the last paired vehicle and writes the
     * start command. It does nothing when no vehicle is paired.
     */
    private fun startRidingLog() {
        VehicleModelDataSource.lastVehicleModelPaired?.let {

            RidingLogRepository.activatePduRidingLogFor(it, true)
            ControlPointCharacteristicsManager.writePduRidingLogStart()
        }
    }

    private fun stopRidingLog() {
        Log.i(TAG, "stopRidingLog")
        VehicleModelDataSource.lastVehicleModelPaired?.let {
            RidingLogRepository.activatePduRidingLogFor(it, false)
            ControlPointCharacteristicsManager.writePduRidingLogStop()
        }
    }

    /**
     * Completes the header identified by headerID with the repository's distance for it. The
     * format string and the last argument are passed as fixed values.
     */
    private fun saveRidingLog() {
        VehicleModelDataSource.lastVehicleModelPaired?.let { vehicle ->
            val distance = RidingLogRepository.getDistanceFrom(headerID)
            RidingLogRepository.completeRidingLogHeader(vehicle, headerID, distance.toDouble(), "yyyy-MM-dd HH:mm:ss", 1)
        }
    }

    /**
     * The bike is ready only when all four checks hold: wheel speed below 4.99, throttle below
     * 4.6875, gear position 0 and no FI ECU communication error. Example: a wheel speed of 5.0
     * with everything else at zero fails, so a manual change is rolled back and STOP_YOUR_BIKE is
     * sent.
     */
    private fun isVehicleReady(status: PduVehicleStatus): Boolean {
        val wheelSpeed = status.wheelSpeedValue
        val throttlePosition = status.throttlePositionValue
        val gearPosition = status.gearPositionValue
        val fiEcuCommuncationError = status.fiEcuCommuncationErrorValue

        return wheelSpeed < MAX_WHEEL_SPEED
                && throttlePosition < MAX_THROTTLE_POSITION
                && gearPosition == 0
                && fiEcuCommuncationError == 0
    }

    fun getHeaderID(): Int {
        return headerID
    }

    fun getDistanceFormat(): String {
        val vehicle = VehicleModelDataSource.lastVehicleModelPaired
        if (vehicle != null) {
            val generalSettings = GeneralSettingsDataSource.getGeneralSettingsFor(vehicle)
            if (generalSettings != null) {
                // Values 0 and 1 show the raw distance in km; any other value converts it to
                // miles. Example: a distance of 100 gives 100 / 1.609 = 62.15, which rounds to "62
                // Mile".
                when (generalSettings.unitMilegeValue) {
                    0,
                    1 -> return "${getDistance()} Km"
                    else -> {
                        val mile = (getDistance() / 1.609).roundToInt()
                        return "$mile Mile"
                    }
                }
            }
        }
        // Fallback when no vehicle is paired or the vehicle has no general settings.
        return "0 Km"
    }

    private fun getDistance(): Int {
        // NotStarted reports 0 instead of reading the repository with a leftover or -1 headerID.
        return if (_status.value is RecordingStatus.NotStarted) 0 else RidingLogRepository.getDistanceFrom(headerID)
    }

    //Binder given to clients
    inner class RecordingServiceBinder: Binder() {
        val service: RecordingService
            get() {
                //Return this instance of RecordingService so clients can call public methods
                return this@RecordingService
            }
    }
}
