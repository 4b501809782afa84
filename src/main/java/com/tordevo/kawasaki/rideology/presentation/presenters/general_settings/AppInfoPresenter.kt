/*
 * Routes the tabs of an app-info screen to a listener that shows the About, Manual, Privacy Policy
 * or Contact screen. Each set...Selected method logs and then forwards to mListener. If no
 * listener is set, the call does nothing. On the first onResume the presenter selects About by
 * itself while mFirstLaunch is still true. Later calls pass false. Call setListener before that
 * first resume, because the flag is cleared either way and the initial About call would be lost.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.general_settings

import android.os.Bundle
import android.util.Log

import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

class AppInfoPresenter : AbstractPresenter() {

    companion object {
        private const val TAG = "AppInfoPresenter"
    }

    private var mListener : AppInfoPresenterListener? = null
    /**
     * True until the first onResume finishes. setAboutSelected passes it on so the listener can
     * tell the initial display from later taps.
     */
    private var mFirstLaunch = true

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

        // Show the initial screen only on the first resume
        if (mFirstLaunch) {
            determineInitialScreen()
            // Cleared only after the call so that the initial About selection reports firstLaunch
            // = true; with the two lines swapped it would report false.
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

    /**************************************************
     * Set Listener
     **************************************************/

    fun setListener(listener : AppInfoPresenterListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

    /**************************************************
     * Tabs
     **************************************************/

    fun setAboutSelected() {
        Log.i(TAG, "setAboutSelected")
        // Reports true only during the call made from the first onResume, or from an earlier
        // direct call. User taps after that pass false.
        mListener?.onShowAboutScreen(mFirstLaunch)
    }

    fun setManualSelected() {
        Log.i(TAG, "setManualSelected")
        mListener?.onShowManualScreen()
    }

    fun setPrivacyPolicySelected() {
        Log.i(TAG, "setPrivacyPolicySelected")
        mListener?.onShowPrivacyPolicyScreen()
    }

    fun setContactSelected() {
        Log.i(TAG, "setContactSelected")
        mListener?.onShowContactScreen()
    }

    /**************************************************
     * Initial Screen
     **************************************************/

    fun determineInitialScreen() {
        Log.i(TAG, "determineInitialScreen")
        // Public, but calling it does not clear mFirstLaunch; only onResume does.
        setAboutSelected()
    }
}
