/*
 * Presenter that, on every resume, sends its host to the scanning screen through a listener and
 * also asks asynchronously for the current connection state. determineInitialScreen requests the
 * scanning screen right away. A CONNECTED answer from the state query requests it again, so the
 * listener can get onShowScanningScreen twice. Every screen request is dropped while no listener
 * is set, so setListener must run before onResume for any navigation to happen. The remaining
 * lifecycle callbacks only log.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.ble_connection

import android.os.Bundle
import android.util.Log

import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.GetConnectionStateUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

import io.reactivex.observers.DisposableSingleObserver

class ConnectionPresenter: AbstractPresenter() {
    private var mListener: ConnectionPresenterListener? = null
    private var mFirstLaunch = true
    private val getConnectionStateUseCase = GetConnectionStateUseCase()

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
    }

    override fun onResume() {
        Log.i(TAG, "onResume")

        // Get the current connection state
        getConnectionStateUseCase.execute(GetConnectionStateObserver(), null)

        // This runs without waiting for the state query above, whose answer arrives later through
        // GetConnectionStateObserver, so the scanning screen is requested whatever the connection
        // state turns out to be.
        determineInitialScreen()
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
    }

    //----------------------------------------------------------------------------------------------
    // OBSERVERS
    //----------------------------------------------------------------------------------------------
    inner class GetConnectionStateObserver: DisposableSingleObserver<BLEConnectionState>() {
        override fun onSuccess(state: BLEConnectionState) {
            Log.e(TAG, state.toString())
            // Only CONNECTED leads to navigation; any other state is just logged and leaves the
            // screen that determineInitialScreen already requested.
            when (state) {
                BLEConnectionState.CONNECTED -> {
                    Log.i(TAG, "GetConnectionStateObserver: CONNECTED")

                    // Show scanning screen as soon as we know that the connection
                    // with the cluster was successful
                    showScanningScreen()
                }
                else -> Log.i(TAG, "GetConnectionStateObserver: NOT-CONNECTED")
            }
        }

        /**
         * A failed query is only logged; the scanning screen requested in onResume stays as it is.
         */
        override fun onError(e: Throwable) {
            Log.e(TAG, "onError: ", e)
        }
    }

    //----------------------------------------------------------------------------------------------
    // PUBLIC FUNCTIONS
    //----------------------------------------------------------------------------------------------
    fun setListener(listener: ConnectionPresenterListener) {
        Log.i(TAG, "setListener")
        // Replaces any earlier listener; only a non-null listener can be set here.
        mListener = listener
    }

    fun showScanningScreen() {
        Log.i(TAG, "showScanningScreen")

        if (mListener != null) {
            // On each call the unblock callback is sent before the scanning screen request, in
            // that order.
            mListener?.onUnblockNavigation()
            mListener?.onShowScanningScreen()
        }
    }

    fun showConnectionScreen(device: BLEDevice) {
        Log.i(TAG, "showConnectionScreen")

        if (mListener != null) {
            // Unlike showScanningScreen, this sends no onUnblockNavigation call before the screen
            // request.
            mListener?.onShowConnectionScreen(device)
        }
    }

    //----------------------------------------------------------------------------------------------
    // PRIVATE FUNCTIONS
    //----------------------------------------------------------------------------------------------
    private fun determineInitialScreen() {
        Log.i(TAG, "determineInitialScreen")

        // First and foremost, assume that we go for the scanning screen first
        showScanningScreen()
    }

    companion object {
        private const val TAG = "BLEConnectionPresenter"
    }
}
