/*
 * Receives taps on the power mode value from its view holder.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsPowerModeViewHolderListener {

    fun onPowerModeChanged()
}
