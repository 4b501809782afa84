/*
 * Callback a KTRC row sends when its value text is tapped.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsKTRCViewHolderListener{
    fun onKTRCChanged()
}
