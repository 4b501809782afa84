/*
 * TripFragment implements this single exit callback to return to the trip list.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

interface TripDetailsFragmentListener{
    fun onBackFromTripDetails()
}
