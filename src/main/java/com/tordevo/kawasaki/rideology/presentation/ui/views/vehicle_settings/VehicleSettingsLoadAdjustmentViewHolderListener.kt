/*
 * Callback a load adjustment row uses to report a tap on its value.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsLoadAdjustmentViewHolderListener{
    fun onLoadAdjustmentChanged()
}
