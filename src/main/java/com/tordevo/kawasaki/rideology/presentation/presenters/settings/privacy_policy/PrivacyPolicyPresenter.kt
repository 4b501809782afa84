/*
 * Presenter for the privacy policy screen that tells its listener which page to load. The listener
 * is a required constructor argument and non-null, so reloadWebSite always reaches it. Lifecycle
 * callbacks only log, so nothing loads until a caller invokes reloadWebSite.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.settings.privacy_policy

import android.os.Bundle
import android.util.Log

import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

class PrivacyPolicyPresenter(listener: PrivacyPolicyPresenterListener) : AbstractPresenter() {

    companion object {
        private const val TAG = "PrivacyPolicyPresenter"

        const val URL = "http://docs.example/app/0001/privacy.html"
    }

    // listeners
    private var mListener: PrivacyPolicyPresenterListener = listener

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

    /**
     * Sends the fixed URL constant on each call, so repeated calls reload the same page.
     */
    fun reloadWebSite() {
        Log.i(TAG, "reloadWebSite")
        mListener.onLoadUrl(URL)
    }

}
