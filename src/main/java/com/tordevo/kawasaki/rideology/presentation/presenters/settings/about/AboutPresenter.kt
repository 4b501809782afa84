/*
 * Presenter for the about screen whose lifecycle callbacks only log. It keeps a listener set
 * through setListener but calls nothing on it. URL is a public constant for other code to read.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.settings.about

import android.os.Bundle
import android.util.Log

import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

class AboutPresenter : AbstractPresenter() {

    companion object {
        private const val TAG = "AboutPresenter"

        const val URL = "http://www.google.com"
    }

    // listeners
    private var mListener: AboutPresenterListener? = null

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
     * Replaces any earlier listener; the presenter holds at most one.
     */
    fun setListener(listener: AboutPresenterListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

}
