/*
 * Callbacks for payload mode row taps: value change and expand/collapse toggle.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsPayloadModeViewHolderListener {
    fun onPayloadModeChanged()
    fun onExpandCollapsePayloadModeClicked()
}
