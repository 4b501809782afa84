/*
 * Fired when an enabled row's value is tapped; no value is passed.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsFrCompViewHolderListener {
    fun onFrCompChanged()
}
