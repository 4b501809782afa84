package com.tordevo.kawasaki.rideology.presentation.presenters.main

/**
 * Can fire more than once per run, once for each default log created.
 */
interface SplashPresenterListener {

    /**
     * Triggerd when the Splash Screen finishes its navigation Flow.
     */
    fun onFinishSplashScreen()
}
