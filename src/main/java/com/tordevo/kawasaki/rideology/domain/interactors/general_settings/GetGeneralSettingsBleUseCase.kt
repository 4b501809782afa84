/*
 * Asks the connected vehicle over BLE for its general settings and passes the reply to
 * UpdateGeneralSettingsDbUseCase for storage. The subscription to general-settings PDUs opens in
 * the constructor, so any such PDU received while this object lives is saved, not only the reply
 * to run(). run() checks the link, starts a 3-second timer and writes the request. A PDU cancels
 * the timer and starts the save, whose outcome comes back through the
 * UpdateGeneralSettingsDbUseCaseListener methods and goes on to mListener. If the timer expires
 * first, mListener gets onGeneralSettingsNotReceived. dispose() ends the subscription.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.general_settings

import android.os.CountDownTimer
import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduGeneralSettings
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.executors.general_settings.GeneralSettingsExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

/*
    It is in charge of getting the general settings from the bike and store them in storage.
 */
class GetGeneralSettingsBleUseCase(listener: GetGeneralSettingsBleUseCaseListener,
                                   executor: AbstractExecutor) : AbstractInteractor(executor),
        UpdateGeneralSettingsDbUseCaseListener {
    private lateinit var mListener: GetGeneralSettingsBleUseCaseListener
    private val mDisposable = CompositeDisposable()

    /**
     * Runs for TIMER_TIME_OUT (3000 ms) with ticks every 100 ms that do nothing. Only onFinish
     * matters, and it fires only if no PDU has cancelled the timer within those 3 seconds.
     */
    private val mTimerSettings = object : CountDownTimer(TIMER_TIME_OUT, TIMER_INTERVAL){
        override fun onFinish() {
            Log.i(TAG, "TimeOut")
            mListener.onGeneralSettingsNotReceived()
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so mDisposable and
     * mTimerSettings already exist when the subscription is opened here.
     */
    init {
        this.mListener = listener
        subscribeToGeneralSettingsPdu()
    }
    companion object {
        private const val TAG = "GetGeneralSettingBLE_UC"
        private const val TIMER_INTERVAL = 100L
        private const val TIMER_TIME_OUT = 3000L
    }

    override fun run() {
        Log.i(TAG, "run")

        val currentVehicleModel = VehicleModelDataSource.currentVehicleModelConnected

        // The request goes out only when BLE is CONNECTED and either no current model is known or
        // its modelID is not 0xFF; a model with modelID 0xFF is reported as no connection.
        if (BLEManagerDataRepository.connectionState == BLEConnectionState.CONNECTED &&
            ((currentVehicleModel == null) || (currentVehicleModel?.modelID != 0xFF))) {
            requestGeneralSettings()
        } else {
            mListener.onNoConnectionAvailableForRequest()
        }
    }

    /*
    *   Request Current General Settings
    * */
    private fun requestGeneralSettings() {
        Log.i(TAG, "requestGeneralSettings")
        // The timer starts before the write so that even an immediate reply finds a running timer
        // to cancel.
        mTimerSettings.start()
        ControlPointCharacteristicsManager.writePduRequestGeneralSettings()
    }

    /*
    *   Wait asynchronously for the current general settings pdu
    * */
    private fun subscribeToGeneralSettingsPdu() {
        Log.i(TAG, "subscribeToGeneralSettingsPdu")
        DataSourceCharacteristicManager.rxPduGeneralSettings.asObservable()
            .subscribe(Consumer<PduGeneralSettings> { pdu ->
                Log.i(TAG, "subscribeToGeneralSettingsPdu: Pdu Received: $pdu")
                // Cancelling first stops the timeout from also reporting failure while the save is
                // under way.
                mTimerSettings.cancel()
                saveReceivedData(pdu)
            })
            .addTo(mDisposable)
    }

    /*
    *   Store General Settings with subcall
    * */
    private fun saveReceivedData(settings: GeneralSettingsInterface) {
        Log.i(TAG, "saveReceivedData")
        // Passing this as the listener routes the save result to onGeneralSettingsSavedInDb or
        // onGeneralSettingsNotSavedInDB below.
        val useCase = UpdateGeneralSettingsDbUseCase(settings, this, GeneralSettingsExecutor.getInstance())
        useCase.execute()
    }

    override fun onGeneralSettingsSavedInDb(setting: GeneralSettingsInterface?, model: VehicleModel?) {
        Log.i(TAG, "onGeneralSettingsSavedInDb")
        mListener.onGeneralSettingsReceivedAndStored()
    }

    override fun onGeneralSettingsNotSavedInDB() {
        // The failure is logged and reported to mListener as settings not received.
        Log.e(TAG, "onGeneralSettingsNotSavedInDB")
        mListener.onGeneralSettingsNotReceived()
    }

    /**
     * Ends the general settings subscription opened at construction.
     */
    fun dispose() {
        // A disposed CompositeDisposable disposes anything added to it later, so listening again
        // needs a new use case.
        mDisposable.dispose()
    }

    override fun className(): String {
        return "GetGeneralSettingsBleUseCase"
    }
}
