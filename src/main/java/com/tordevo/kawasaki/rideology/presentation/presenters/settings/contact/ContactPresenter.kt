/*
 * Presenter for the contact screen whose lifecycle callbacks only log. It keeps one listener set
 * through setListener but never calls it, and it defines no constants beyond its log tag.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.settings.contact

import android.os.Bundle
import android.util.Log

import com.tordevo.kawasaki.rideology.presentation.presenters.AbstractPresenter

class ContactPresenter : AbstractPresenter() {

    companion object {
        private const val TAG = "ContactPresenter"

    }

    // listeners
    private var mListener: ContactPresenterListener? = null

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
    fun setListener(listener: ContactPresenterListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

}
