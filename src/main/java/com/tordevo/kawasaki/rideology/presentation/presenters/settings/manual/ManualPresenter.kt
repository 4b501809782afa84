/*
 * Presenter for the manual screen whose lifecycle callbacks only log. It keeps one listener set
 * through setListener but calls nothing on it. URL is a public constant, so the page address is
 * read by other code.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.settings.manual

import android.os.Bundle
import android.util.Log

import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

class ManualPresenter : AbstractPresenter() {

    companion object {
        private const val TAG = "ManualPresenter"

        const val URL = "http://docs.example/app/0001/manual.html"
    }

    // listeners
    private var mListener: ManualPresenterListener? = null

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
     * Replaces any earlier listener; only the latest one is held.
     */
    fun setListener(listener: ManualPresenterListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

}
