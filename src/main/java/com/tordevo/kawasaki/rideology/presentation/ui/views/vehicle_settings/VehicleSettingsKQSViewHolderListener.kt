/*
 * Callbacks a KQS row sends when its switch or error text is tapped.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsKQSViewHolderListener{
    fun onKQSChanged()
    fun onKQSErrorClicked()
}
