/*
 * Declares the two click callbacks that a KEBC switch row reports to its owner.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsKEBCViewHolderListener {
    fun onKEBCChanged()
    fun onKEBCErrorClicked()
}
