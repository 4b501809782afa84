/*
 * Drives the device screen. It fetches the current device, connects to an address, reports the
 * connection state once and then as a stream, and renames the cluster. Each asynchronous use case
 * reports back through an inner observer class, and every observer skips the view when none is
 * attached. Rename results come back through the ChangeClusterNameUseCaseListener callbacks, and
 * the source value decides whether a rename also finishes a whitelist deletion.
 * deleteWhitelistCleanDevice starts that chain: it renames the cluster to the last paired model
 * name with source 1, and the whitelist is then deleted.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.ble_connection

import android.os.Handler
import android.os.Message
import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.domain.executors.main.MainExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ChangeClusterNameUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ChangeClusterNameUseCaseListener
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ConnectUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.GetConnectionStateUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.GetDeviceUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ObserveConnectionStateUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.Presenter

import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver

class DevicePresenter: Presenter<DevicePresenter.View>(), ChangeClusterNameUseCaseListener {
    //region DEFINITIONS
    interface View: Presenter.View {
        fun onConnectionSucceed()
        fun stateChanged(state: BLEConnectionState)
        fun onNoConnectionAvailable()
        fun onClusterNameChanged(newName: String)
        fun updateDeviceModel(stringModel: String)
        fun updateBLEDevice(device: BLEDevice?)
        fun onCurrentDeviceFound(device: BLEDevice)
    }

    //endregion

    //region DEPENDENCIES
    private var connectUseCase = ConnectUseCase()
    private var currentDeviceUseCase = GetDeviceUseCase()
    private var getConnectionStateUseCase = GetConnectionStateUseCase()
    private val observeConnectionState = ObserveConnectionStateUseCase()
    /**
     * Handler(callback) binds to the looper of the thread that creates the presenter and throws if
     * that thread has none. The two view callbacks below therefore run on that thread, whichever
     * thread raised the rename callback. Returning true marks a message handled; any other what
     * code returns false.
     */
    private val mHandler = Handler { msg ->
        when (msg.what) {
            WHAT_NO_CONNECTION -> {
                view?.onNoConnectionAvailable()
                true
            }
            WHAT_NAME_CHANGED -> {
                // msg.obj must be a String, as onClusterNameChangeCompleted sets it; any other
                // type would throw here.
                view?.onClusterNameChanged(newName = msg.obj as String)
                true
            }
            else -> false
        }
    }

    //endregion

    //region COMPANION
    companion object {
        private const val TAG = "DevicePresenter"
        /**
         * Message what codes for mHandler; they only need to differ from each other.
         */
        private const val WHAT_NO_CONNECTION = 1
        private const val WHAT_NAME_CHANGED = 2
    }
    //endregion

    //region INNER CLASSES
    /**
     * Observer to get Current device
     */
    inner class CurrentDeviceObserver: DisposableSingleObserver<BLEDevice>() {
        override fun onSuccess(t: BLEDevice) {
            Log.i(TAG, "CurrentDeviceObserver.onSuccess $t")
            view?.onCurrentDeviceFound(t)
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "onError: ", e)
        }
    }

    /**
     * Observer to get Connection State
     */
    inner class GetConnectionStateObserver: DisposableSingleObserver<BLEConnectionState>() {
        override fun onSuccess(state: BLEConnectionState) {
            Log.i(TAG, "GetConnectionStateObserver -> onSuccess.onSuccess $state")
            view?.stateChanged(state)
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "onError: ", e)
        }
    }

    /**
     * Observer to check connection
     */
    inner class ConnectObserver:
        DisposableSingleObserver<Boolean>() {
        /**
         * The Boolean result is only logged. Success is judged by BLEManager's state at callback
         * time, and any state other than CONNECTED leaves the view untouched.
         */
        override fun onSuccess(t: Boolean) {
            Log.i(TAG, "ConnectObserver.onSuccess $t")
            when (BLEManager.getState().get()) {
                BLEConnectionState.CONNECTED -> {
                    view?.onConnectionSucceed()
                }
                else -> {}
            }
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "onError: ", e)
        }
    }

    /**
     * Observer to get updates of connection state
     */
    inner class ConnectionStateObserver: DisposableObserver<BLEConnectionState>() {
        override fun onComplete() {
            Log.i(TAG, "ConnectionStateObserver onComplete")
        }

        /**
         * Each emitted state goes to the same view method that the one-shot
         * GetConnectionStateObserver uses.
         */
        override fun onNext(state: BLEConnectionState) {
            Log.i(TAG, "ConnectionStateObserver -> onNext : $state")
            view?.stateChanged(state)
        }

        override fun onError(e: Throwable) {
            Log.e(TAG, "onError: ", e)
        }
    }
    //endregion

    //region CALLBACKS
    override fun onNoConnectionAvailableToChangeClusterName() {
        Log.i(TAG, "onNoConnectionAvailableToChangeClusterName")
        // The message is posted to mHandler instead of calling the view directly, so
        // onNoConnectionAvailable runs on the handler's thread.
        val msg = Message()
        msg.what = WHAT_NO_CONNECTION
        mHandler.sendMessage(msg)
    }

    override fun onClusterNameChangeCompleted(newName: String, source: Int) {
        Log.i(TAG, "onClusterNameChangeCompleted")
        // Source 1 is what deleteWhitelistCleanDevice passes; source 2 is a user rename. Any other
        // value matches no branch and does nothing.
        when (source) {
            // Rename requested while deleting the whitelist
            1 -> {
                // For source 1 the view gets no rename notice. The whitelist is deleted only after
                // the rename has completed.
                deleteWhitelist()
            }
            // Rename requested by the user
            2 -> {
                val msg = Message()
                msg.what = WHAT_NAME_CHANGED
                msg.obj = newName
                mHandler.sendMessage(msg)

                // Stores the new name against the current device's address; skipped when
                // BLEManager holds no device.
                BLEManager.getDevice().get()?.let { BLEManager.updateCustomDeviceName(it.address, newName) }

                if (BLEManager.getDevice().get() != null) {
                    // This view call is made directly rather than through mHandler, so it runs on
                    // whichever thread delivered the callback.
                    view?.updateBLEDevice(BLEManager.getDevice().get()!!)
                }
            }
        }
    }
    //endregion

    //region PUBLIC METHODS
    fun getCurrentDevice() {
        currentDeviceUseCase.execute(CurrentDeviceObserver(), null)
    }

    fun connect(address: String) {
        // The user-click flag is set before the connect use case starts.
        BLEManager.setClickConnectByUser(true)

        connectUseCase.execute(
            ConnectObserver(),
            ConnectUseCase.Params.connect(address)
        )
    }

    /**
     * The one-shot query gives the view a state at once and the stream reports later changes, so
     * stateChanged may receive the same state twice.
     */
    fun observeConnectionState() {
        // Get the current connection state
        getConnectionStateUseCase.execute(GetConnectionStateObserver(), null)

        observeConnectionState.execute(ConnectionStateObserver(), null)
    }

    fun changeClusterName(newName: String, source: Int) {
        Log.i(TAG, "changeClusterName: newName= $newName")

        // A new use case is built on every call, with this presenter as its listener for the
        // completion and no-connection callbacks.
        val useCase = ChangeClusterNameUseCase(
            newName,
            source,
            this,
            MainExecutor.getInstance()
        )

        useCase.execute()
    }

    fun deleteWhitelistCleanDevice() {
        Log.i(TAG, "deleteWhitelistCleanDevice")
        val model = VehicleModelDataSource.getLastVehicleModelPaired()
        // With no paired model recorded nothing happens: no rename and therefore no whitelist
        // deletion.
        if (model != null) {
            val newName = model.commercialName
            Log.i(TAG, "Rename Cluster: $newName")
            changeClusterName(newName, 1)
        }
    }
    //endregion

    //region PRIVATE METHODS
    private fun deleteWhitelist() {
        // The delete command is written to the cluster first, and only then is the locally held
        // connected device cleared.
        ControlPointCharacteristicsManager.writeDeleteWhiteList()
        BLEManager.clearConnectedDevice()
    }
    //endregion
}
