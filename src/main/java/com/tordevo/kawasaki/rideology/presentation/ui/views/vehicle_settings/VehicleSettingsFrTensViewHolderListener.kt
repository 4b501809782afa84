/*
 * Fired on a tap of an enabled row's value; carries nothing.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsFrTensViewHolderListener {
    fun onFrTensChanged()
}
