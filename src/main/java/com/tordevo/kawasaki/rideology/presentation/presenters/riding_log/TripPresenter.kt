/*
 * Routes trip screen requests (trip list, trip recording, trip details) to one registered
 * TripPresenterListener, and asks for the trip list once, on the first onResume. Every request
 * goes through a null check, so setListener must be called before the first onResume or that
 * initial request is silently dropped. mFirstLaunch is still true during that initial call, so the
 * listener receives firstLaunch = true only then and false on every later list request. The other
 * lifecycle callbacks only log.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.riding_log

import android.os.Bundle
import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

class TripPresenter : AbstractPresenter() {

    companion object {
        private const val TAG = "TripPresenter"
    }

    // listeners
    private var tListener: TripPresenterListener? = null

    // local variables
    private var mFirstLaunch = true

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i(TAG, "onCreate")
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        // Only the first resume picks the starting screen, so a trip screen the user later chooses
        // is not replaced when returning from the background.
        if (mFirstLaunch) {
            determineInitialScreen()
            // Cleared only after determineInitialScreen has run, so that call passes true and
            // later setTripListSelected calls pass false.
            mFirstLaunch = false
        }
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

    /**
     * Replaces any earlier listener; only the latest one receives requests.
     */
    fun setListener(listener: TripPresenterListener) {
        Log.i(TAG, "setListener")
        tListener = listener
    }

    fun setTripListSelected() {
        Log.i(TAG, "setTripListSelected")
        // With no listener set, the request is dropped and not queued for later.
        if (tListener != null) {
            tListener!!.onShowTripList(mFirstLaunch)
        }
    }

    fun setTripRecordingSelected() {
        Log.i(TAG, "setTripRecordingSelected")
        if (tListener != null) {
            tListener!!.onShowTripRecording()
        }
    }

    /**
     * model and headerID are passed on unchanged; this class does no lookup or validation on them.
     */
    fun setTripDetailsSelected(model: VehicleModel, headerID: Int) {
        Log.i(TAG, "setTripDetailsSelected: model= ${model.getModelID()}, headerID= $headerID")
        if (tListener != null) {
            tListener!!.onShowTripDetails(model, headerID)
        }
    }

    private fun determineInitialScreen() {
        Log.i(TAG, "determineInitialScreen")
        setTripListSelected()
    }

}
