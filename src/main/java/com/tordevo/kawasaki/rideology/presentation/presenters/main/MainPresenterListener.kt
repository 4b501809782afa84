package com.tordevo.kawasaki.rideology.presentation.presenters.main

/**
 * Receives navigation from MainPresenter. Calls are skipped while no listener is set, except
 * requestEnableBLE.
 */
interface MainPresenterListener {
    // show fragments on the UI
    fun onShowVehicleInfo()

    fun onShowTripLog()

    fun onShowTuning()

    fun onShowSettings()

    // select tabs
    fun onSelectVehicleInformation()

    fun onSelectTripLog()

    // block/UnBlock navigation
    fun onBlockNavigation()

    fun onUnblockNavigation()

    //ask to turn on bluetooth
    fun requestEnableBLE()
}
