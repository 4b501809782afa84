package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

/**
 * onManualRefreshNotEnable comes from run() when not connected; the other two follow vehicle
 * status.
 */
interface GetVehicleInfoManualRefreshStatusUseCaseListener {
    /**
     * Called if it's possible to show the manual refresh button
     */
    fun onManualRefreshAllowed()

    /**
     * In this case the manual refresh button must be disable
     */
    fun onManualRefreshNotAllowed()

    /**
     * Not connected to any vehicle
     */
    fun onManualRefreshNotEnable()
}
