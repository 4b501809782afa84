/*
 * Drives a settings screen for one paired vehicle. It reads the vehicle's general settings over
 * BLE, has them stored, reloads them from the database and hands them to a screen listener. It
 * also sends changed settings back to the vehicle. Results from the use cases arrive through the
 * three listener interfaces it implements and are posted to mHandler, which calls the screen
 * listener on the thread that built the presenter. Chart toggles are kept per vehicle model in
 * GeneralSettingsRepository, and most of them, along with the call and email notification
 * switches, are first gated on a fresh vehicle status reply. requestSettings has to run first,
 * because every device-setting write copies its unchanged fields from mGeneralSettings, and that
 * field is only filled when the database read comes back.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.general_settings

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduChangeGeneralSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleStatus
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduVehicleStatus
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.general_settings.GeneralSettingsExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.GetGeneralSettingsBleUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.GetGeneralSettingsBleUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.GetGeneralSettingsDbUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.GetGeneralSettingsDbUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.UpdateGeneralSettingsBleUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.general_settings.UpdateGeneralSettingsBleUseCaseListener
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Calendar

/**
 * The same object starts the BLE and database use cases and receives their results, because it
 * passes itself as their listener. The constructor argument is the only link back to the screen,
 * and every listener call in this class goes through it.
 */
class GeneralSettingsPresenter(listener: GeneralSettingsPresenterListener):
    AbstractPresenter(),
    GetGeneralSettingsDbUseCaseListener,
    GetGeneralSettingsBleUseCaseListener,
    UpdateGeneralSettingsBleUseCaseListener
{
    // Constants
    companion object{
        private const val TAG = "GeneralSettingPresenter"

        /**
         * Message codes for mHandler. Each code maps to exactly one listener call in the callback
         * below. Only WHAT_UPDATE_SETTING reads Message.obj; the other codes act on the code
         * alone.
         */
        private const val WHAT_UPDATE_SETTING = 1
        private const val WHAT_PAGE_NOT_AVAILABLE = 2
        private const val WHAT_TIMEOUT_MESSAGE = 3
        private const val WHAT_STOP_YOUR_BIKE = 4
        private const val WHAT_FAIL_TO_DETERMINE_VEHICLE_MESSAGE = 5
        private const val WHAT_SEND_SETTINGS_SUCCEEDED_MESSAGE = 6

        /**
         * Length of the vehicle status wait and its polling step in validateVehicleStatus, both in
         * milliseconds and handed straight to CountDownTimer.
         */
        private const val TIMER_TIME_OUT = 3000L
        private const val TIMER_INTERVAL = 100L
        /**
         * Exclusive upper bound for the throttle position in a status PDU. At or above it the
         * status check fails, so the requested chart or notification change is not applied and the
         * stored value is shown again.
         */
        private const val MAX_THROTTLE_POSITION = 4.6874F

        /**
         * Codes passed from the public toggle methods through validateVehicleStatus to
         * applyLoggingChanges to choose the branch to run. They only need to be distinct. The when
         * there has no else branch, so a code without its own branch is silently ignored.
         */
        private const val GEAR_FUN = 1
        private const val MILEAGE_ACTIVE_FUN = 2
        private const val WATER_TEMP_FUN = 3
        private const val BOOST_TEMP_FUN = 4
        private const val RPM_FUN = 5
        private const val THROTTLE_POS_FUN = 6
        private const val BOOST_PRES_FUN = 7
        private const val BREAK_PRES_FUN = 8
        private const val ACCELERATION_PRES_FUN = 9
        private const val ODOMETER_FUN = 10
        private const val SPEED_FUN = 11
        private const val EMAIL_NOTIFICATION_FUN = 12
        private const val CALL_NOTIFICATION_FUN = 13

        /**
         * Returns true only when this app's package name is in the set of packages the user has
         * allowed to listen to notifications, taken from the RideologyApp application context.
         * Because it lives in the companion, it can be called without a presenter instance.
         * applyLoggingChanges calls it before any notification switch is turned on. The context
         * must be non-null, or the !! below throws before the lookup.
         */
        fun validateNotificationSettings():Boolean{
            Log.i(TAG, "validateNotificationSettings")

            var result = false

            val context: Context? = RideologyApp.getInstance().applicationContext
            val packageName: String? = context?.packageName
            // Asks NotificationManagerCompat for the packages that currently hold notification
            // listener access. The set is read fresh on every call, so a permission granted in
            // system settings counts the next time a switch is turned on.
            val flat: Set<String?> = NotificationManagerCompat.getEnabledListenerPackages(context!!)

            if (!flat.contains(packageName)) {
                Log.i(TAG, "Please Enable Notification Access")
                result = false
            }
            else{
                Log.i(TAG, "Notification enable")
                result = true
            }
            return result
        }
    }

    // Set by each validateVehicleStatus call to the timer that waits for the vehicle status reply
    // to that call's request.
    private var mTimerStatus: CountDownTimer? = null
    private var mListener: GeneralSettingsPresenterListener = listener
    // Last settings read from the database. It stays null until onGeneralSettingsFound runs, and
    // while it is null every device-setting update method only logs an error and sends nothing.
    // Each PDU built in this class copies its unchanged fields from here, and nothing in this
    // class sets it back to null.
    private var mGeneralSettings: GeneralSettingsInterface? = null
    // The vehicle model that the chart flags and the database read are keyed by. It is taken from
    // the last paired vehicle at construction and again in requestSettings. While it is null, the
    // chart toggles, getChartSettings and the database read all do nothing.
    private var mModel: VehicleModel? = VehicleModelDataSource.getLastVehicleModelPaired()
    // Set by onChangeGeneralSettingsSucceededMessage. The next WHAT_UPDATE_SETTING message passes
    // it to the listener and then clears it, so only the first settings push after a successful
    // change is flagged as coming from that change.
    private var mUpdateFromChange = false
    // A new database use case is built on every read and stored here, replacing the previous one.
    private var mInteractorDB: GetGeneralSettingsDbUseCase? = null
    // One BLE read use case, reused across requests. It is created on first use and released in
    // onDestroy, after which the next read builds a fresh one.
    private var mInteractorBLE: GetGeneralSettingsBleUseCase? = null
    // Subscription to the vehicle status stream. Only the latest one is held, because
    // validateVehicleStatus disposes the previous one before subscribing again, and onDestroy
    // disposes whatever is left.
    private var mStatusDisposable: Disposable? = null

    // Variables use to store if we need to apply the logging change on chart
    private var mProcess = false
    // Result of the status check on the most recent PDU. It is true only when all four tests in
    // the consumer pass, and it is recomputed from false on every PDU.
    private var mApplyLoggingChanges = false

    // Built without an explicit Looper, so it delivers on the looper of the thread that constructs
    // the presenter. The use case callbacks below post messages here instead of calling the
    // listener directly, which moves their results onto that thread. Returning false from the
    // callback lets Handler.handleMessage run as well.
    private val mHandler = Handler(Handler.Callback {
        when(it.what){

            // obj must hold non-null settings, or the cast throws. The senders put either the
            // found settings or mGeneralSettings here, and the write paths that can lead to
            // onNoConnectionForUpdate only start once mGeneralSettings is set.
            WHAT_UPDATE_SETTING -> {
                Log.i(TAG, "Handler: WHAT_UPDATE_SETTING, from update = $mUpdateFromChange")
                // The flag is passed to the listener before it is cleared, so the listener sees
                // the value left by the most recent successful change.
                mListener.onUpdateGeneralSettings(it.obj as GeneralSettingsInterface, mUpdateFromChange)
                mUpdateFromChange = false
            }

            WHAT_PAGE_NOT_AVAILABLE ->{
                Log.i(TAG, "Handler: WHAT_PAGE_NOT_AVAILABLE")
                mListener.onShowPageNotAvailable()
            }

            WHAT_TIMEOUT_MESSAGE ->{
                Log.i(TAG, "Handler: WHAT_TIMEOUT_MESSAGE")
                mListener.onShowTimeOutMessage()
            }

            WHAT_STOP_YOUR_BIKE ->{
                Log.i(TAG, "Handler: WHAT_STOP_YOUR_BIKE")
                mListener.onShowStopYourBike()
            }

            // Posted by onGeneralSettingsNotReceived except when the connected vehicle reports
            // model 255.
            WHAT_FAIL_TO_DETERMINE_VEHICLE_MESSAGE->{
                Log.i(TAG, "Handler: WHAT_TIMEOUT_GENERAL_SETTINGS_MESSAGE")
                mListener.onShowFailedToDetermineVehiclePosition()
            }

            WHAT_SEND_SETTINGS_SUCCEEDED_MESSAGE->{
                Log.i(TAG, "Handler: WHAT_SEND_SETTINGS_SUCCEEDED_MESSAGE")
                mListener.onShowSettingsSucceeded()
            }
        }
        false
    })


    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
    }

    // Ends the status subscription and releases the BLE read use case. Because the field is set to
    // null, a later requestSettings builds a new use case instead of reusing the disposed one.
    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        mStatusDisposable?.dispose()
        mInteractorBLE?.dispose()
        mInteractorBLE = null
    }

    // Nothing reaches the listener on this path, so the screen keeps whatever settings it was
    // already showing.
    override fun onGeneralSettingsNotFound() {
        Log.i(TAG, "onGeneralSettingsNotFound")
    }

    // Last step of the read chain that starts in requestSettings: BLE read, store, database read,
    // then this callback. This is the only place mGeneralSettings is assigned.
    override fun onGeneralSettingsFound(settings: GeneralSettingsInterface) {
        Log.i(TAG, "onGeneralSettingsFound: ")

         // We set this settings as current

        mGeneralSettings = settings

        // The settings are stored before the message is posted. That way, any update method the
        // screen calls in reaction to this push already uses them as its base.
        val message = Message()
        message.what = WHAT_UPDATE_SETTING
        message.obj = settings
        mHandler.sendMessage(message)
    }

    override fun onNoConnectionAvailableForRequest() {
        Log.i(TAG, "onNoConnectionAvailableForRequest")

        mHandler.sendEmptyMessage(WHAT_PAGE_NOT_AVAILABLE)
    }

    override fun onGeneralSettingsNotReceived() {
        Log.i(TAG, "onGeneralSettingsNotReceived")

        // No failure message when the connected vehicle reports model 255
        val currentVehicle = VehicleModelDataSource.getCurrentVehicleModelConnected()

        // With no connected vehicle the ?. call yields null, and null is not equal to 255, so the
        // failure message is still shown in that case.
        if (currentVehicle?.modelID != 255)
            mHandler.sendEmptyMessage(WHAT_FAIL_TO_DETERMINE_VEHICLE_MESSAGE)
    }

    override fun onGeneralSettingsReceivedAndStored() {
        Log.i(TAG, "onGeneralSettingsReceivedAndStored")

        // Once we received and stored the current settings,
        // Get them from the DB
        getGeneralSettingsFromDataBase()
    }

    // The listener shows the timeout message, and no settings are pushed to it on this path, so
    // the screen is not rolled back here.
    override fun onUpdateGeneralSettingsTimeOut() {
        Log.i(TAG, "onUpdateGeneralSettingsTimeOut")
        val message = Message()
        message.what = WHAT_TIMEOUT_MESSAGE
        message.obj = mGeneralSettings
        mHandler.sendMessage(message)

    }

    // Posts the same stop-your-bike prompt that applyLoggingChanges shows directly when the local
    // status check fails.
    override fun onBikeIsNotStopped() {
        Log.i(TAG, "onBikeIsNotStopped")
        val message = Message()
        message.what = WHAT_STOP_YOUR_BIKE
        mHandler.sendMessage(message)
    }

    override fun onNoConnectionForUpdate() {
        Log.i(TAG, "onNoConnectionForUpdate")

        // We restore the states if we not have BLE connection
        val message = Message()
        message.what = WHAT_UPDATE_SETTING
        message.obj = mGeneralSettings
        mHandler.sendMessage(message)
    }

    // Once a write is confirmed, the settings are read back from the vehicle and go through the
    // store and database read before reaching the listener. The screen therefore ends up showing
    // what the vehicle holds, not what was requested.
    override fun onChangeGeneralSettingsConfirmed(settings: GeneralSettingsInterface) {
        Log.i(TAG, "onChangeGeneralSettingsConfirmed")

        getGeneralSettingsFromBLE()
    }

    // Raises mUpdateFromChange before posting the success message, so the settings push that
    // follows is delivered to the listener with the from-change flag set to true.
    override fun onChangeGeneralSettingsSucceededMessage() {
        val message = Message()
        message.what = WHAT_SEND_SETTINGS_SUCCEEDED_MESSAGE
        message.obj = mGeneralSettings

        mUpdateFromChange = true

        mHandler.sendMessage(message)
    }

    //region Public methods

    /**
     * Start the process to get the General Settings
     *
     */
    fun requestSettings(){
        Log.i(TAG, "requestSettings")
        // mModel is refreshed first because both the database read at the end of the BLE chain and
        // the chart lookups below are keyed on it. getChartSettings calls the listener directly
        // within this call, while the device settings come back later through the use case
        // callbacks.
        mModel = VehicleModelDataSource.getLastVehicleModelPaired()
        getGeneralSettingsFromBLE()
        getChartSettings()
    }

    // Gated chart toggle. Nothing changes until validateVehicleStatus gets a status reply; then
    // applyLoggingChanges either stores the new value or sends back the stored one along with a
    // stop-your-bike prompt. The same path is used for mileage, odometer, water and boost
    // temperature, rpm, speed, throttle, boost and brake pressure, and acceleration.
    fun updateGearActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateGearActiveOnChart: enable= $enable")

        if(mModel != null){
            validateVehicleStatus(GEAR_FUN, enable)
        }
    }

    fun updateMileageActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateMileageActiveOnChart: enable= $enable")

        if(mModel != null){
            validateVehicleStatus(MILEAGE_ACTIVE_FUN, enable)
        }
    }

    fun updateOdometerActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateOdometerActiveOnChart: enable= $enable")

        if(mModel != null){
            validateVehicleStatus(ODOMETER_FUN, enable)
        }
    }

    fun updateWaterTempActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateWaterTempActiveOnChart: enable= $enable")

        if(mModel != null){
            validateVehicleStatus(WATER_TEMP_FUN, enable)
        }
    }

    fun updateBoostTempActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateBoostTempActiveOnChart: enable= $enable")

        if(mModel != null){
            validateVehicleStatus(BOOST_TEMP_FUN, enable)
        }
    }

    // Not gated on vehicle status: the repository is written right away and its return value goes
    // to the listener. Wheelie angle, roll rate and suspension stroke work the same way.
    fun updateBatteryVoltageActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateBatteryVoltageActiveOnChart: enable= $enable")

        if(mModel != null){
            // The listener receives the repository's result rather than the requested flag, so the
            // screen shows what was actually stored.
            val isSet = GeneralSettingsRepository.updateBatteryVoltageActiveOnChartFor(mModel!!, enable)
            mListener.onUpdateBatteryVoltageActiveOnChart(isSet)
        }
    }

    fun updateEngineRpmActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateEngineRpmActiveOnChart: enable= $enable")

        if(mModel != null){
            validateVehicleStatus(RPM_FUN, enable)
        }
    }

    fun updateSpeedActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateSpeedActiveOnChart: enable= $enable")

        if(mModel != null){
            validateVehicleStatus(SPEED_FUN, enable)
        }
    }

    fun updateWheelieAngleActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateWheelieAngleActiveOnChart: enable= $enable")

        if(mModel != null){
            val isSet = GeneralSettingsRepository.updateWheelieAngleActiveOnChartFor(mModel!!, enable)
            mListener.onUpdateWheelieAngleActiveOnChart(isSet)
        }
    }

    fun updateRollRateActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateRollRateActiveOnChart: enable= $enable")

        if(mModel != null){
            val isSet = GeneralSettingsRepository.updateRollRateActiveOnChartFor(mModel!!, enable)
            mListener.onUpdateRollRateActiveOnChart(isSet)
        }
    }

    fun updateThrottlePositionActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateThrottlePositionActiveOnChart: enable= $enable")

        if(mModel != null){
            validateVehicleStatus(THROTTLE_POS_FUN, enable)
        }
    }

    fun updateBoostPressureActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateBoostPressureActiveOnChart: enable= $enable")

        if(mModel != null){
            validateVehicleStatus(BOOST_PRES_FUN, enable)
        }
    }

    fun updateBreakPressureActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateBreakPressureActiveOnChart: enable= $enable")

        if(mModel != null){
            validateVehicleStatus(BREAK_PRES_FUN, enable)
        }
    }

    fun updateSuspensionStrokeActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateSuspensionStrokeActiveOnChart: enable= $enable")

        if(mModel != null){
            val isSet = GeneralSettingsRepository.updateSuspensionStrokeActiveOnChartFor(mModel!!, enable)
            mListener.onUpdateSuspensionStrokeActiveOnChart(isSet)
        }
    }

    fun updateAccelerationActiveOnChart(enable: Boolean){
        Log.i(TAG, "updateAccelerationActiveOnChart: enable= $enable")

        if(mModel != null){
            validateVehicleStatus(ACCELERATION_PRES_FUN, enable)
        }
    }

    // Sends a complete settings PDU in which only the shift lamp field is new. Every other field
    // comes from mGeneralSettings, and the date and time come from the phone clock. The outcome of
    // the write arrives later through this presenter's update listener callbacks.
    fun updateShiftLamp(shiftLamp: Int){
        Log.i(TAG, "updateShiftLamp: option= $shiftLamp")

        if(mGeneralSettings != null) {
            // The same operation code is used by every write in this class and is passed to the
            // PDU unchanged.
            val operation = 2

            val notificationCallMail =
                mGeneralSettings!!.notifyCallAndMailValue
            val dateFormat = mGeneralSettings!!.dateFormatValue
            val clockFormat = mGeneralSettings!!.clockFormatValue
            // Date and time are read from the phone at the moment of sending, so each settings
            // write also carries the current clock fields to the vehicle.
            val day = getCurrentDay()
            val month = getCurrentMonth()
            val year = getCurrentYear()
            val hour = getCurrentHour()
            val minute = getCurrentMinute()
            val unitDistanceAndSpeed = mGeneralSettings!!.unitDistanceAndSpeedValue
            val unitMilegeValue = mGeneralSettings!!.unitMilegeValue
            val unitTemperatureValue = mGeneralSettings!!.unitTemperatureValue
            val unitPressureValue = mGeneralSettings!!.unitPressureValue
            val shiftLampValue = shiftLamp
            val frequencyValue =  mGeneralSettings!!.frequencyRidingLogValue

            // The constructor takes its fields by position. The argument order here is the same in
            // every write in this class and must stay aligned with the PDU.
            val settings = PduChangeGeneralSettings(operation,
                notificationCallMail,
                dateFormat,
                clockFormat,
                day,
                month,
                year,
                hour,
                minute,
                unitDistanceAndSpeed,
                unitMilegeValue,
                unitTemperatureValue,
                unitPressureValue,
                shiftLampValue,
                frequencyValue)

            // A new use case is built for each write and reports back to this presenter through
            // its listener callbacks. mGeneralSettings is only refreshed after the vehicle
            // confirms and the read chain completes.
            val useCase = UpdateGeneralSettingsBleUseCase(settings, this, GeneralSettingsExecutor.getInstance())
            useCase.execute()
        }
        else{
            Log.e(TAG, "updateShiftLamp: Error, Not available General Settings to compare")
        }
    }

    // Unlike the unit and format writes, the notification switches go through the vehicle status
    // check first. The actual write happens in changeCallNotification, and only once the status
    // reply allows it.
    fun updateCallNotify(enable: Boolean){
        Log.e(TAG, "updateCallNotify: enable= $enable")

        if(mGeneralSettings != null) {
            validateVehicleStatus(CALL_NOTIFICATION_FUN, enable)
        }
        else{
            Log.e(TAG, "updateCallNotify: Error, Not available General Settings to compare")
        }
    }

    // Same path as updateCallNotify, ending in changeEmailNotification.
    fun updateEmailNotify(enable: Boolean){
        Log.e(TAG, "updateCallNotify: enable= $enable")

        if(mGeneralSettings != null) {
            validateVehicleStatus(EMAIL_NOTIFICATION_FUN, enable)
        }
        else{
            Log.e(TAG, "updateEmailNotify: Error, Not available General Settings to compare")
        }
    }

    // Same pattern as updateShiftLamp, with the distance and speed unit as the new field.
    // mGeneralSettings is not changed here; it only changes when the value is read back after the
    // vehicle confirms.
    fun updateUnitDistance(unitDistance: Int){
        Log.e(TAG, "updateUnitDistance: unit= $unitDistance")

        if(mGeneralSettings != null) {
            val operation = 2

            val notificationCallMail =
                mGeneralSettings!!.notifyCallAndMailValue
            val dateFormat = mGeneralSettings!!.dateFormatValue
            val clockFormat = mGeneralSettings!!.clockFormatValue
            val day = getCurrentDay()
            val month = getCurrentMonth()
            val year = getCurrentYear()
            val hour = getCurrentHour()
            val minute = getCurrentMinute()
            val unitDistanceAndSpeed = unitDistance
            val unitMilegeValue = mGeneralSettings!!.unitMilegeValue
            val unitTemperatureValue = mGeneralSettings!!.unitTemperatureValue
            val unitPressureValue = mGeneralSettings!!.unitPressureValue
            val shiftLampValue = mGeneralSettings!!.shiftLampValue
            val frequencyValue =  mGeneralSettings!!.frequencyRidingLogValue

            val settings = PduChangeGeneralSettings(operation,
                notificationCallMail,
                dateFormat,
                clockFormat,
                day,
                month,
                year,
                hour,
                minute,
                unitDistanceAndSpeed,
                unitMilegeValue,
                unitTemperatureValue,
                unitPressureValue,
                shiftLampValue,
                frequencyValue)

            val useCase = UpdateGeneralSettingsBleUseCase(settings, this, GeneralSettingsExecutor.getInstance())
            useCase.execute()
        }
        else{
            Log.e(TAG, "updateUnitDistance: Error, Not available General Settings to compare")
        }
    }

    // Only the mileage unit is new; every other field is copied from the stored settings.
    fun updateUnitMileage(unitMileage: Int){
        Log.e(TAG, "updateUnitMileage: unit= $unitMileage")

        if(mGeneralSettings != null) {
            val operation = 2

            val notificationCallMail =
                mGeneralSettings!!.notifyCallAndMailValue
            val dateFormat = mGeneralSettings!!.dateFormatValue
            val clockFormat = mGeneralSettings!!.clockFormatValue
            val day = getCurrentDay()
            val month = getCurrentMonth()
            val year = getCurrentYear()
            val hour = getCurrentHour()
            val minute = getCurrentMinute()
            val unitDistanceAndSpeed = mGeneralSettings!!.unitDistanceAndSpeedValue
            val unitMilegeValue = unitMileage
            val unitTemperatureValue = mGeneralSettings!!.unitTemperatureValue
            val unitPressureValue = mGeneralSettings!!.unitPressureValue
            val shiftLampValue = mGeneralSettings!!.shiftLampValue
            val frequencyValue =  mGeneralSettings!!.frequencyRidingLogValue

            val settings = PduChangeGeneralSettings(operation,
                notificationCallMail,
                dateFormat,
                clockFormat,
                day,
                month,
                year,
                hour,
                minute,
                unitDistanceAndSpeed,
                unitMilegeValue,
                unitTemperatureValue,
                unitPressureValue,
                shiftLampValue,
                frequencyValue)

            val useCase = UpdateGeneralSettingsBleUseCase(settings, this, GeneralSettingsExecutor.getInstance())
            useCase.execute()
        }
        else{
            Log.e(TAG, "updateUnitMileage: Error, Not available General Settings to compare")
        }
    }

    // Only the temperature unit is new; the remaining fields are copied from the stored settings.
    fun updateUnitTemperature(unitTemperature: Int){
        Log.e(TAG, "updateUnitTemperature: unit= $unitTemperature")

        if(mGeneralSettings != null) {
            val operation = 2

            val notificationCallMail =
                mGeneralSettings!!.notifyCallAndMailValue
            val dateFormat = mGeneralSettings!!.dateFormatValue
            val clockFormat = mGeneralSettings!!.clockFormatValue
            val day = getCurrentDay()
            val month = getCurrentMonth()
            val year = getCurrentYear()
            val hour = getCurrentHour()
            val minute = getCurrentMinute()
            val unitDistanceAndSpeed = mGeneralSettings!!.unitDistanceAndSpeedValue
            val unitMilegeValue = mGeneralSettings!!.unitMilegeValue
            val unitTemperatureValue = unitTemperature
            val unitPressureValue = mGeneralSettings!!.unitPressureValue
            val shiftLampValue = mGeneralSettings!!.shiftLampValue
            val frequencyValue =  mGeneralSettings!!.frequencyRidingLogValue

            val settings = PduChangeGeneralSettings(operation,
                notificationCallMail,
                dateFormat,
                clockFormat,
                day,
                month,
                year,
                hour,
                minute,
                unitDistanceAndSpeed,
                unitMilegeValue,
                unitTemperatureValue,
                unitPressureValue,
                shiftLampValue,
                frequencyValue)

            val useCase = UpdateGeneralSettingsBleUseCase(settings, this, GeneralSettingsExecutor.getInstance())
            useCase.execute()
        }
        else{
            Log.e(TAG, "updateUnitTemperature: Error, Not available General Settings to compare")
        }
    }

    // Only the date format is new, with the clock fields taken from the phone as in the other
    // writes.
    fun updateDateFormat(dateFormat: Int){
        Log.e(TAG, "updateDateFormat: format= $dateFormat")

        if(mGeneralSettings != null) {
            val operation = 2

            val notificationCallMail =
                mGeneralSettings!!.notifyCallAndMailValue
            val dateFormatValue = dateFormat
            val clockFormat = mGeneralSettings!!.clockFormatValue
            val day = getCurrentDay()
            val month = getCurrentMonth()
            val year = getCurrentYear()
            val hour = getCurrentHour()
            val minute = getCurrentMinute()
            val unitDistanceAndSpeed = mGeneralSettings!!.unitDistanceAndSpeedValue
            val unitMilegeValue = mGeneralSettings!!.unitMilegeValue
            val unitTemperatureValue = mGeneralSettings!!.unitTemperatureValue
            val unitPressureValue = mGeneralSettings!!.unitPressureValue
            val shiftLampValue = mGeneralSettings!!.shiftLampValue
            val frequencyValue =  mGeneralSettings!!.frequencyRidingLogValue

            val settings = PduChangeGeneralSettings(operation,
                notificationCallMail,
                dateFormatValue,
                clockFormat,
                day,
                month,
                year,
                hour,
                minute,
                unitDistanceAndSpeed,
                unitMilegeValue,
                unitTemperatureValue,
                unitPressureValue,
                shiftLampValue,
                frequencyValue)

            val useCase = UpdateGeneralSettingsBleUseCase(settings, this, GeneralSettingsExecutor.getInstance())
            useCase.execute()
        }
        else{
            Log.e(TAG, "updateDateFormat: Error, Not available General Settings to compare")
        }
    }

    // Only the clock format is new. The hour sent with it is still the 24-hour value from
    // getCurrentHour.
    fun updateClockFormat(clockFormat: Int){
        Log.e(TAG, "updateClockFormat: format= $clockFormat")

        if(mGeneralSettings != null) {
            val operation = 2

            val notificationCallMail =
                mGeneralSettings!!.notifyCallAndMailValue
            val dateFormatValue = mGeneralSettings!!.dateFormatValue
            val clockFormatValue = clockFormat
            val day = getCurrentDay()
            val month = getCurrentMonth()
            val year = getCurrentYear()
            val hour = getCurrentHour()
            val minute = getCurrentMinute()
            val unitDistanceAndSpeed = mGeneralSettings!!.unitDistanceAndSpeedValue
            val unitMilegeValue = mGeneralSettings!!.unitMilegeValue
            val unitTemperatureValue = mGeneralSettings!!.unitTemperatureValue
            val unitPressureValue = mGeneralSettings!!.unitPressureValue
            val shiftLampValue = mGeneralSettings!!.shiftLampValue
            val frequencyValue =  mGeneralSettings!!.frequencyRidingLogValue

            val settings = PduChangeGeneralSettings(operation,
                notificationCallMail,
                dateFormatValue,
                clockFormatValue,
                day,
                month,
                year,
                hour,
                minute,
                unitDistanceAndSpeed,
                unitMilegeValue,
                unitTemperatureValue,
                unitPressureValue,
                shiftLampValue,
                frequencyValue)

            val useCase = UpdateGeneralSettingsBleUseCase(settings, this, GeneralSettingsExecutor.getInstance())
            useCase.execute()
        }
        else{
            Log.e(TAG, "updateClockFormat: Error, Not available General Settings to compare")
        }
    }

    // Only the riding log frequency is new; the rest is copied from mGeneralSettings.
    fun updateFrequency(frequency: Int){
        Log.e(TAG, "updateFrequency: frequency= $frequency")

        if(mGeneralSettings != null) {
            val operation = 2

            val notificationCallMail =
                mGeneralSettings!!.notifyCallAndMailValue
            val dateFormatValue = mGeneralSettings!!.dateFormatValue
            val clockFormatValue = mGeneralSettings!!.clockFormatValue
            val day = getCurrentDay()
            val month = getCurrentMonth()
            val year = getCurrentYear()
            val hour = getCurrentHour()
            val minute = getCurrentMinute()
            val unitDistanceAndSpeed = mGeneralSettings!!.unitDistanceAndSpeedValue
            val unitMilegeValue = mGeneralSettings!!.unitMilegeValue
            val unitTemperatureValue = mGeneralSettings!!.unitTemperatureValue
            val unitPressureValue = mGeneralSettings!!.unitPressureValue
            val shiftLampValue = mGeneralSettings!!.shiftLampValue
            val frequencyValue = frequency

            val settings = PduChangeGeneralSettings(operation,
                notificationCallMail,
                dateFormatValue,
                clockFormatValue,
                day,
                month,
                year,
                hour,
                minute,
                unitDistanceAndSpeed,
                unitMilegeValue,
                unitTemperatureValue,
                unitPressureValue,
                shiftLampValue,
                frequencyValue)

            val useCase = UpdateGeneralSettingsBleUseCase(settings, this, GeneralSettingsExecutor.getInstance())
            useCase.execute()
        }
        else{
            Log.e(TAG, "updateFrequency: Error, Not available General Settings to compare")
        }
    }

    //endregion

    //region Private Methods

    /**
     * Start a task to get the General Setting Stored in the DB.
     */
    private fun getGeneralSettingsFromDataBase(){
        Log.i(TAG, "getGeneralSettingsFromDataBase: ${mModel?.modelID}")

        // Reads the stored settings for the current model. With mModel null nothing happens, so no
        // settings reach the listener from this read.
        if(mModel != null) {
            mInteractorDB = GetGeneralSettingsDbUseCase(mModel!!, this, GeneralSettingsExecutor.getInstance())
            mInteractorDB?.execute()
        }
    }

    /**
     * Start task to get the data via BLE
     */
    private fun getGeneralSettingsFromBLE(){
        Log.i(TAG, "getGeneralSettingsFromBLE:")

        // Created once and reused, so repeated requests run execute again on the same use case
        // object.
        if(mInteractorBLE == null){
            mInteractorBLE = GetGeneralSettingsBleUseCase(this, GeneralSettingsExecutor.getInstance())
        }
        mInteractorBLE?.execute()
    }

    // Reads every chart flag for the model directly from the repository and pushes each one to the
    // listener, one call per flag, on the caller's thread.
    private fun getChartSettings(){
        Log.i(TAG, "getChartSettings")

        if(mModel != null){
            mListener.onUpdateGearActiveOnChart(
                GeneralSettingsRepository.getGearActiveOnChartFor(mModel!!))

            mListener.onUpdateMileageActiveOnChart(
                GeneralSettingsRepository.getMileageActiveOnChartFor(mModel!!))

            mListener.onUpdateOdometerActiveOnChart(
                GeneralSettingsRepository.getOdometerActiveOnChartFor(mModel!!))

            mListener.onUpdateWaterTempActiveOnChart(
                GeneralSettingsRepository.getWaterTempActiveOnChartFor(mModel!!))

            mListener.onUpdateBoostTempActiveOnChart(
                GeneralSettingsRepository.getBoostTempActiveOnChartFor(mModel!!))

            mListener.onUpdateBatteryVoltageActiveOnChart(
                GeneralSettingsRepository.getBatteryVoltageActiveOnChartFor(mModel!!))

            mListener.onUpdateEngineRpmActiveOnChart(
                GeneralSettingsRepository.getEngineRpmActiveOnChartFor(mModel!!))

            mListener.onUpdateSpeedActiveOnChart(
                GeneralSettingsRepository.getSpeedActiveOnChartFor(mModel!!))

            mListener.onUpdateWheelieAngleActiveOnChart(
                GeneralSettingsRepository.getWheelieAngleActiveOnChartFor(mModel!!))

            mListener.onUpdateRollRateActiveOnChart(
                GeneralSettingsRepository.getRollRateActiveOnChartFor(mModel!!))

            mListener.onUpdateThrottlePositionActiveOnChart(
                GeneralSettingsRepository.getThrottlePositionActiveOnChartFor(mModel!!))

            mListener.onUpdateBoostPressureActiveOnChart(
                GeneralSettingsRepository.getBoostPressureActiveOnChartFor(mModel!!))

            mListener.onUpdateBreakPressureActiveOnChart(
                GeneralSettingsRepository.getBreakPressureActiveOnChartFor(mModel!!))

            mListener.onUpdateSuspensionStrokeActiveOnChart(
                GeneralSettingsRepository.getSuspensionStrokeActiveOnChartFor(mModel!!))

            mListener.onUpdateAccelerationActiveOnChart(
                GeneralSettingsRepository.getAccelerationActiveOnChartFor(mModel!!))
        }
    }

    private fun getCurrentDay(): Int{
        // Calendar.DATE is the day of the month, from 1 to 31.
        return Calendar.getInstance().get(Calendar.DATE)
    }

    private fun getCurrentMonth(): Int{
        // Calendar months count from 0, so January becomes 1 and December becomes 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1
    }

    private fun getCurrentYear(): Int{
        // Sent as an offset from 2000, which gives the two-digit year for years in that century.
        return Calendar.getInstance().get(Calendar.YEAR) - 2000
    }

    private fun getCurrentHour(): Int{
        // Always the 24-hour value from 0 to 23, whatever clock format is stored.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    }

    private fun getCurrentMinute(): Int{
        return Calendar.getInstance().get(Calendar.MINUTE)
    }

    // Asks the bike for its current status and applies the chart or notification change only if
    // that status allows it. A consumer is subscribed to the status stream before the request is
    // written, so a quick reply is not missed, and a timer polls every TIMER_INTERVAL ms for up to
    // TIMER_TIME_OUT ms (3000 / 100 = 30 ticks) until a status has been handled. If no status is
    // handled in that time, nothing is applied and the listener gets no callback.
    private fun validateVehicleStatus(funEnum: Int, enable: Boolean){
        // Reset so that the new timer waits for a PDU handled after this call began.
        mProcess = false

        mStatusDisposable?.dispose()
        mStatusDisposable = DataSourceCharacteristicManager.getRxPduVehicleStatus().asObservable().subscribe(object :
        Consumer<PduVehicleStatus?>{
            // Runs for each status PDU delivered. It sets mProcess so the timer knows a result is
            // ready, and it recomputes mApplyLoggingChanges from false each time. The PDU must be
            // non-null here, or this throws.
            override fun accept(pdu: PduVehicleStatus?) {
                var wheelA = 0.0F
                mApplyLoggingChanges = false
                mProcess = true

                // Wheel speed threshold depends on the distance and speed unit, as in the use cases
                when(mGeneralSettings?.unitDistanceAndSpeedValue){
                    // Metric (0) has its own threshold. Every other value, including unexpected
                    // ones, uses the imperial one.
                    0 ->    wheelA = 4.992676F
                    else ->    wheelA = 3.10686F
                }

                // Worked example with unit 0: wheel speed 2.0, throttle 1.0, gear 0 and error 0
                // pass all four tests, so the change is applied. The same reply with gear 1 fails
                // the gear test, so the change is refused and the stored value is shown again.
                if(pdu?.wheelSpeedValue!! < wheelA &&
                    pdu.throttlePositionValue < MAX_THROTTLE_POSITION &&
                    pdu.gearPositionValue == 0 &&
                    pdu.fiEcuCommuncationErrorValue == 0){
                    mApplyLoggingChanges = true
                }
            }
        })
        // Written after the subscription above, so a consumer is already listening when the reply
        // comes back.
        ControlPointCharacteristicsManager.writePduRequestVehicleStatus(PduRequestVehicleStatus())

        // On each tick the timer checks mProcess. On the first tick that finds it set, it stops
        // itself and applies the result.
        mTimerStatus = object: CountDownTimer(TIMER_TIME_OUT, TIMER_INTERVAL){
            override fun onFinish() {
                Log.i(TAG, "onFinish")
                super.cancel()
            }

            override fun onTick(millisUntilFinished: Long) {
                Log.i(TAG, "Waiting Vehicle Status is process :  $mProcess")

                if(mProcess){

                    Log.i(TAG, "CANCELING TIMER")
                    super.cancel()
                    // Uses mApplyLoggingChanges as it stands at this tick. Since the timer is
                    // cancelled here, PDUs handled later do not change the outcome of this wait.
                    applyLoggingChanges(mApplyLoggingChanges, enable, funEnum )
                }
            }
        }
        mTimerStatus?.start()
    }

    // Applies or reverts one toggle after the status check. When the check passed, the repository
    // is written and its return value goes to the listener. Otherwise the stored value is read
    // back and pushed, so the control on screen returns to it, and the stop-your-bike prompt is
    // shown. mModel must be non-null here, which the public toggles check before starting the
    // wait.
    private fun applyLoggingChanges(condition: Boolean, enable: Boolean, funEnum: Int){
        when(funEnum){

            GEAR_FUN ->{
                if(mApplyLoggingChanges){
                    mListener.onUpdateGearActiveOnChart(
                        GeneralSettingsRepository.updateGearActiveOnChartFor(mModel!!, enable))
                }
                else{
                    mListener.onUpdateGearActiveOnChart(
                        GeneralSettingsRepository.getGearActiveOnChartFor(mModel!!))
                        mListener.onShowStopYourBike()
                }
            }

            MILEAGE_ACTIVE_FUN ->{
                if(condition){
                    mListener.onUpdateMileageActiveOnChart(
                        GeneralSettingsRepository.updateMileageActiveOnChartFor(mModel!!, enable))
                }
                else{
                    mListener.onUpdateMileageActiveOnChart(
                        GeneralSettingsRepository.getMileageActiveOnChartFor(mModel!!))
                    mListener.onShowStopYourBike()
                }
            }

            WATER_TEMP_FUN ->{
                if(condition){
                    mListener.onUpdateWaterTempActiveOnChart(
                        GeneralSettingsRepository.updateWaterTempActiveOnChartFor(mModel!!, enable))
                }
                else{
                    mListener.onUpdateWaterTempActiveOnChart(
                        GeneralSettingsRepository.getWaterTempActiveOnChartFor(mModel!!))
                    mListener.onShowStopYourBike()
                }
            }

            RPM_FUN ->{
                if(condition){
                    mListener.onUpdateEngineRpmActiveOnChart(
                        GeneralSettingsRepository.updateEngineRpmActiveOnChartFor(mModel!!, enable))
                }
                else{
                    mListener.onUpdateEngineRpmActiveOnChart(
                        GeneralSettingsRepository.getEngineRpmActiveOnChartFor(mModel!!))
                    mListener.onShowStopYourBike()
                }
            }

            BOOST_TEMP_FUN ->{
                if(condition){
                    mListener.onUpdateBoostTempActiveOnChart(
                        GeneralSettingsRepository.updateBoostTempActiveOnChartFor(mModel!!, enable))
                }
                else{
                    mListener.onUpdateBoostTempActiveOnChart(
                        GeneralSettingsRepository.getBoostTempActiveOnChartFor(mModel!!))
                    mListener.onShowStopYourBike()
                }
            }

            BOOST_PRES_FUN ->{
                if(condition){
                    mListener.onUpdateBoostPressureActiveOnChart(
                        GeneralSettingsRepository.updateBoostPressureActiveOnChartFor(mModel!!, enable))
                }
                else{
                    mListener.onUpdateBoostPressureActiveOnChart(
                        GeneralSettingsRepository.getBoostPressureActiveOnChartFor(mModel!!))
                    mListener.onShowStopYourBike()
                }
            }

            THROTTLE_POS_FUN ->{
                if(condition){
                    mListener.onUpdateThrottlePositionActiveOnChart(
                        GeneralSettingsRepository.updateThrottlePositionActiveOnChartFor(mModel!!, enable))
                }
                else{
                    mListener.onUpdateThrottlePositionActiveOnChart(
                        GeneralSettingsRepository.getThrottlePositionActiveOnChartFor(mModel!!))
                    mListener.onShowStopYourBike()
                }
            }

            BREAK_PRES_FUN ->{
                if(condition){
                    mListener.onUpdateBreakPressureActiveOnChart(
                        GeneralSettingsRepository.updateBreakPressureActiveOnChartFor(mModel!!, enable))
                }
                else{
                    mListener.onUpdateBreakPressureActiveOnChart(
                        GeneralSettingsRepository.getBreakPressureActiveOnChartFor(mModel!!))
                    mListener.onShowStopYourBike()
                }
            }

            ACCELERATION_PRES_FUN ->{
                if(condition){
                    mListener.onUpdateAccelerationActiveOnChart(
                        GeneralSettingsRepository.updateAccelerationActiveOnChartFor(mModel!!, enable))
                }
                else{
                    mListener.onUpdateAccelerationActiveOnChart(
                        GeneralSettingsRepository.getAccelerationActiveOnChartFor(mModel!!))
                    mListener.onShowStopYourBike()
                }
            }

            ODOMETER_FUN ->{
                if(condition){
                    mListener.onUpdateOdometerActiveOnChart(
                        GeneralSettingsRepository.updateOdometerActiveOnChartFor(mModel!!, enable))
                }
                else{
                    mListener.onUpdateOdometerActiveOnChart(
                        GeneralSettingsRepository.getOdometerActiveOnChartFor(mModel!!))
                    mListener.onShowStopYourBike()
                }
            }

            SPEED_FUN ->{
                if(condition){
                    mListener.onUpdateSpeedActiveOnChart(
                        GeneralSettingsRepository.updateSpeedActiveOnChartFor(mModel!!, enable))
                }
                else{
                    mListener.onUpdateSpeedActiveOnChart(
                        GeneralSettingsRepository.getSpeedActiveOnChartFor(mModel!!))
                    mListener.onShowStopYourBike()
                }
            }

            // The notification switches live in the vehicle settings, not in the repository. Both
            // revert paths therefore push mGeneralSettings with the from-change flag set to true,
            // instead of reading a chart flag.
            EMAIL_NOTIFICATION_FUN ->{
                if (condition){
                    // Turning a switch on first needs notification listener access for this app.
                    // Turning it off never asks and goes straight to the write.
                    if(enable && !validateNotificationSettings()){

                        // The first lambda opens the system setting, and the second reverts the
                        // switch by pushing the stored settings. Neither one sends a write.
                        mListener.onShowNotificationDialog({
                            mListener.openNotificationSetting()
                        }, {
                            mListener.onUpdateGeneralSettings(mGeneralSettings!!, true)
                        })
                    }
                    else{
                        changeEmailNotification(enable)
                    }
                }
                else {
                    mListener.onUpdateGeneralSettings(mGeneralSettings!!, true)
                    mListener.onShowStopYourBike()
                }
            }

            // Mirrors the email branch, ending in changeCallNotification.
            CALL_NOTIFICATION_FUN ->{
                if (condition){

                    if(enable && !validateNotificationSettings()){

                        mListener.onShowNotificationDialog({
                            mListener.openNotificationSetting()
                        }, {
                            mListener.onUpdateGeneralSettings(mGeneralSettings!!, true)
                        })
                    }
                    else{
                        changeCallNotification(enable)
                    }
                }
                else {
                    mListener.onUpdateGeneralSettings(mGeneralSettings!!, true)
                    mListener.onShowStopYourBike()
                }
            }

        }
    }

    // The combined call and mail value behaves as two flags here. Enabling call moves 0 to 1 and 2
    // to 3, and disabling it moves 1 to 0 and 3 to 2, so the email part is kept. For example, a
    // stored 2 with enable true sends 3. Values outside 0 to 3 are sent unchanged.
    private fun changeCallNotification(enable: Boolean){
        Log.i(TAG, "changeCallNotification : $enable")

        var notificationCallMail = 0
        if (enable){
            when(mGeneralSettings!!.notifyCallAndMailValue){

                0, 1 ->{
                    notificationCallMail = 1
                }

                2, 3 ->{
                    notificationCallMail = 3
                }

                else ->{
                    notificationCallMail = mGeneralSettings!!.notifyCallAndMailValue
                }
            }
        }
        else if (!enable){
            when(mGeneralSettings!!.notifyCallAndMailValue){

                // Call and email are both already off, so 0 stays 0.
                0 ->{
                    notificationCallMail = mGeneralSettings!!.notifyCallAndMailValue
                }

                1 -> {
                    notificationCallMail = 0
                }

                2, 3 ->{
                    notificationCallMail = 2
                }

                else ->{
                    notificationCallMail = mGeneralSettings!!.notifyCallAndMailValue
                }
            }
        }

        val operation = 2

        // Like changeEmailNotification and the update* methods, this method reads the date and
        // time fields from the phone clock.
        val dateFormat = mGeneralSettings!!.dateFormatValue
        val clockFormat = mGeneralSettings!!.clockFormatValue
        val day = getCurrentDay()
        val month = getCurrentMonth()
        val year = getCurrentYear()
        val hour = getCurrentHour()
        val minute = getCurrentMinute()
        val unitDistanceAndSpeed = mGeneralSettings!!.unitDistanceAndSpeedValue
        val unitMilegeValue = mGeneralSettings!!.unitMilegeValue
        val unitTemperatureValue = mGeneralSettings!!.unitTemperatureValue
        val unitPressureValue = mGeneralSettings!!.unitPressureValue
        val shiftLampValue = mGeneralSettings!!.shiftLampValue
        val frequencyValue =  mGeneralSettings!!.frequencyRidingLogValue

        val settings = PduChangeGeneralSettings(operation,
            notificationCallMail,
            dateFormat,
            clockFormat,
            day,
            month,
            year,
            hour,
            minute,
            unitDistanceAndSpeed,
            unitMilegeValue,
            unitTemperatureValue,
            unitPressureValue,
            shiftLampValue,
            frequencyValue)

        // The write is sent even when the computed value equals the stored one, for example when
        // enabling call while the stored value is already 1.
        val useCase = UpdateGeneralSettingsBleUseCase(settings, this, GeneralSettingsExecutor.getInstance())
        useCase.execute()
    }

    // Counterpart of changeCallNotification for the email flag. Enabling maps 0 to 2 and 1 to 3;
    // disabling maps 2 to 0 and 3 to 1. The values 2 and 3 on enable, and 0 and 1 on disable, stay
    // as they are. For example, a stored 1 with enable true sends 3, keeping the call flag.
    private fun changeEmailNotification(enable: Boolean){
        Log.i(TAG, "changeEmailNotification : $enable")

        var notificationCallMail = 0
        if (enable){
            when(mGeneralSettings!!.notifyCallAndMailValue){

                0 ->{
                    notificationCallMail = 2
                }

                1 -> {
                    notificationCallMail = 3
                }

                2 ->{
                    notificationCallMail = 2
                }

                3 ->{
                    notificationCallMail = 3
                }

                else ->{
                    notificationCallMail = mGeneralSettings!!.notifyCallAndMailValue
                }
            }
        }
        else if (!enable){
            when(mGeneralSettings!!.notifyCallAndMailValue){

                0, 1 ->{
                    notificationCallMail = mGeneralSettings!!.notifyCallAndMailValue
                }

                2 -> {
                    notificationCallMail = 0
                }

                3 ->{
                    notificationCallMail = 1
                }

                else ->{
                    notificationCallMail = mGeneralSettings!!.notifyCallAndMailValue
                }
            }
        }

        val operation = 2

        // Every other field is copied from mGeneralSettings. This method is reached only through
        // updateEmailNotify's non-null check, and the field is never cleared afterwards.
        val dateFormat = mGeneralSettings!!.dateFormatValue
        val clockFormat = mGeneralSettings!!.clockFormatValue
        val day = getCurrentDay()
        val month = getCurrentMonth()
        val year = getCurrentYear()
        val hour = getCurrentHour()
        val minute = getCurrentMinute()
        val unitDistanceAndSpeed = mGeneralSettings!!.unitDistanceAndSpeedValue
        val unitMilegeValue = mGeneralSettings!!.unitMilegeValue
        val unitTemperatureValue = mGeneralSettings!!.unitTemperatureValue
        val unitPressureValue = mGeneralSettings!!.unitPressureValue
        val shiftLampValue = mGeneralSettings!!.shiftLampValue
        val frequencyValue =  mGeneralSettings!!.frequencyRidingLogValue

        val settings = PduChangeGeneralSettings(operation,
            notificationCallMail,
            dateFormat,
            clockFormat,
            day,
            month,
            year,
            hour,
            minute,
            unitDistanceAndSpeed,
            unitMilegeValue,
            unitTemperatureValue,
            unitPressureValue,
            shiftLampValue,
            frequencyValue)

        // As with the other writes, the result comes back through the update listener callbacks.
        // The switch on screen settles once the read started by onChangeGeneralSettingsConfirmed
        // reaches the listener.
        val useCase = UpdateGeneralSettingsBleUseCase(settings, this, GeneralSettingsExecutor.getInstance())
        useCase.execute()
    }

    //endregion

}
