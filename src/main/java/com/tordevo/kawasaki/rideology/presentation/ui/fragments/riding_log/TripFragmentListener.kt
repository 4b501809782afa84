/*
 * Lets TripFragment tell its host to block or unlock navigation.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

interface TripFragmentListener {
    fun onBlockNavigationFromTrip()
    fun onUnlockNavigationFromTrip()
}
