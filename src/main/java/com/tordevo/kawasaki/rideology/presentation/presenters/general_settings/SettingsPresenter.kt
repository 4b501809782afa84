/*
 * Switches a settings screen between its vehicle tab and its general tab by forwarding each
 * selection to a SettingsPresenterListener. Unlike AppInfoPresenter, it keeps no first-launch
 * state and selects no tab on resume, so the caller picks the starting tab. The lifecycle
 * overrides only log. A selection made before setListener is dropped, because the listener starts
 * null and every forward goes through ?.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.general_settings

import android.os.Bundle
import android.util.Log

import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

class SettingsPresenter : AbstractPresenter() {

    companion object {
        private const val TAG = "SettingsPresenter"
    }

    /**
     * Null until setListener is called. A later call replaces the listener rather than adding a
     * second one.
     */
    private var mListener: SettingsPresenterListener? = null

    /**************************************************
     * Override functions
     **************************************************/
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

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
    }

    /**************************************************
     * Set Listener
     **************************************************/

    fun setListener(listener : SettingsPresenterListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

    /*****************************************
     * Tabs
     *****************************************/

    fun setVehicleSettingsSelected() {
        Log.i(TAG, "setVehicleSettingsSelected")
        mListener?.onShowVehicleSettings()
    }

    fun setGeneralSettingsSelected() {
        Log.i(TAG, "setGeneralSettingsSelected")
        mListener?.onShowGeneralSettings()
    }
}
