/*
 * Callback a host implements to learn that the RrTens value was tapped.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsRrTensViewHolderListener {

  fun onRrTensChanged()
}
