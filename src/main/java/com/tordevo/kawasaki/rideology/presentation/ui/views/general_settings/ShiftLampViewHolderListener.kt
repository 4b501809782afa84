package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

/**
 * Called when a shift lamp change is asked for, either by tapping the value or by switching it on.
 */
interface ShiftLampViewHolderListener {
    fun onOnShiftLampChangeRequest()
}
