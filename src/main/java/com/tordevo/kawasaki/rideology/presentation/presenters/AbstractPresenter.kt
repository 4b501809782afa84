package com.tordevo.kawasaki.rideology.presentation.presenters

import android.os.Bundle

/**
 * Base of the screen presenters: the fragment that owns one forwards its lifecycle to it.
 */
abstract class AbstractPresenter {
    abstract fun onCreate(savedInstanceState: Bundle?)
    abstract fun onStart()
    abstract fun onResume()
    abstract fun onPause()
    abstract fun onStop()
    abstract fun onDestroy()
}
