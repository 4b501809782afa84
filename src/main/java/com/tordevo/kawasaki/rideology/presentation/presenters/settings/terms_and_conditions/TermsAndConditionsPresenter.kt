/*
 * Presenter for the terms and conditions page. Its lifecycle callbacks only log. Its one action,
 * reloadWebSite, hands a fixed URL to the listener so the view can load it.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.settings.terms_and_conditions

import android.os.Bundle
import android.util.Log
import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

class TermsAndConditionsPresenter(private val mListener: TermsAndConditionsPresenterListener) : AbstractPresenter() {

    companion object {
        private const val TAG = "TermsAndConditionsPr"
        const val URL = "http://www.maker.example/the_app/0001/terms_and_conditions.html"
    }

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
     * Each call sends the same constant URL to onLoadUrl, whatever lifecycle state the presenter
     * is in.
     */
    fun reloadWebSite() {
        Log.i(TAG, "reloadWebSite")
        mListener.onLoadUrl(URL)
    }
}
