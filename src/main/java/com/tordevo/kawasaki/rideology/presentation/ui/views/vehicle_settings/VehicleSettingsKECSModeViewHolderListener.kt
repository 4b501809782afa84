/*
 * Declares the callbacks that a KECS mode row uses to report expand taps and mode taps.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsKECSModeViewHolderListener {
    fun onExpandCollapseKECSClicked()
    fun onKECSModeChanged()
}
