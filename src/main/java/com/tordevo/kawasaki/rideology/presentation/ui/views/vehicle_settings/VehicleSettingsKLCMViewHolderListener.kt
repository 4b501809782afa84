/*
 * Declares a single callback for reporting a change to the KLCM setting.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsKLCMViewHolderListener {
    fun onKLCMChanged()
}
