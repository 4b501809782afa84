/*
 * Single-callback interface with no arguments; implementers handle onChangeToTuningPage.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

interface MainManagerListener {
    fun onChangeToTuningPage()
}
