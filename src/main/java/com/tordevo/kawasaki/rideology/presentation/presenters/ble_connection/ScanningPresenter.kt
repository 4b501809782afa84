/*
 * Backs the scanning screen: it starts a device scan, watches the connection state, fetches the
 * connected device and the paired devices, and checks that GPS is on. Each public method starts
 * one use case with a new inner observer. Each observer passes its result to the view only while
 * one is attached. Only scan errors reach the view, as text through onError; the other observers
 * just log their failures.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.ble_connection

import android.content.Context
import android.location.LocationManager
import android.util.Log

import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.GetDeviceUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ObserveConnectionStateUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.PairedDevicesUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ScanningUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.Presenter

import io.reactivex.observers.DisposableObserver
import io.reactivex.observers.DisposableSingleObserver

class ScanningPresenter: Presenter<ScanningPresenter.View>() {

    //region DEFINITIONS
    interface View: Presenter.View {
        fun onDeviceFound(device: BLEDevice)
        fun onError(error: String)
        fun onStateChanged(state: BLEConnectionState)
        fun onPairedDevicesFound(devices: List<BLEDevice>)
        fun onConnectedDeviceFound(device: BLEDevice)
        fun onRequestEnableGPS()
    }

    //endregion

    //region DEPENDENCIES
    private val connectionStateUseCase = ObserveConnectionStateUseCase()
    private val scanningUseCase = ScanningUseCase()
    private val currentDeviceUseCase = GetDeviceUseCase()
    private val pairDevicesUseCase = PairedDevicesUseCase()

    //endregion

    //region COMPANION
    companion object {
        private const val TAG = "ScanningPresenter"
    }
    //endregion

    //region INNER CLASSES
    inner class ScanningObserver: DisposableObserver<BLEDevice>() {
        override fun onComplete() {
            Log.e(TAG, "Scanning completed.")
        }

        /**
         * No filtering here: every device the scan emits is passed straight to the view.
         */
        override fun onNext(t: BLEDevice) {
            Log.i(TAG, "Scanned Device: ${t.address}:${t.name}")
            view?.onDeviceFound(t)
        }

        override fun onError(e: Throwable) {
            // The view gets the Throwable's toString text, which is its class name followed by its
            // message when there is one.
            view?.onError(e.toString())
        }

    }

    inner class ConnectionStateObserver: DisposableObserver<BLEConnectionState>() {
        override fun onComplete() {
            Log.i(TAG, "onComplete")
        }

        override fun onNext(state: BLEConnectionState) {
            Log.i(TAG, "State changed: $state")
            view?.onStateChanged(state)
        }

        override fun onError(e: Throwable) {
            Log.i(TAG, "ConnectionStateObserver: ", e)
        }
    }

    inner class PairDevicesObserver: DisposableSingleObserver<List<BLEDevice>>() {
        /**
         * The list is passed on as received, including when it is empty.
         */
        override fun onSuccess(t: List<BLEDevice>) {
            Log.i(TAG, "PairDevicesObserver: onSuccess list = $t")
            view?.onPairedDevicesFound(t)
        }

        override fun onError(e: Throwable) {
            Log.i(TAG, "PairDeviceObserver: onError")
        }
    }

    inner class ConnectedDeviceObserver: DisposableSingleObserver<BLEDevice>() {
        override fun onSuccess(t: BLEDevice) {
            Log.i(TAG, "Connected Device: ${t.address} : ${t.name} : ${t.isConnected}")
            view?.onConnectedDeviceFound(t)
        }

        override fun onError(e: Throwable) {
            Log.i(TAG, "PairDeviceObserver: onError")
        }
    }
    //endregion

    //region PUBLIC METHODS
    fun observeConnectionState() {
        Log.i(TAG, "observeConnectionState")
        connectionStateUseCase.execute(ConnectionStateObserver(), null)
    }

    fun startScanning() {
        Log.i(TAG, "startScanning")
        scanningUseCase.execute(ScanningObserver(), null)
    }

    fun getConnectedDevices() {
        Log.i(TAG, "getConnectedDevices")
        currentDeviceUseCase.execute(ConnectedDeviceObserver(), null)
    }

    fun getPairDevices() {
        Log.i(TAG, "getPairDevices")
        pairDevicesUseCase.execute(PairDevicesObserver(), null)
    }

    fun checkLocationEnabled() {
        // Reads the system LocationManager through the application instance. Only the GPS provider
        // is checked, so a device with only network location on still triggers onRequestEnableGPS;
        // when GPS is on, the view hears nothing.
        val manager = RideologyApp.getInstance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            view?.onRequestEnableGPS()
        }
    }
    //endregion
}
