/*
 * Callbacks from the riding mode row for value taps and expand toggles.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsRidingModeViewHolderListener {

    fun onRidingModeChanged()
    fun onExpandCollapseRidingModeClicked()
}
