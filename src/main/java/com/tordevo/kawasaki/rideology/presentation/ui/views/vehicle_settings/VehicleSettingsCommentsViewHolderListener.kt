/*
 * Callback through which the comment row passes its current text.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

interface VehicleSettingsCommentsViewHolderListener {
    fun onCommentsChanged(newValue: String)
}
