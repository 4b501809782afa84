/*
 * Lets a trip chart report its current time and toggle page swiping.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

interface TripChartFragmentListener {
    fun onCurrentTimeChanged(millis: Long)
    fun onEnablePageAdapteSwipe()
    fun onDisablePageAdapteSwipe()
}
