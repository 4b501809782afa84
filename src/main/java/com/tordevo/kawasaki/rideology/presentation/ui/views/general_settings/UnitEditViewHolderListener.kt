/*
 * Callbacks a unit settings row uses to report which unit the user tapped. None carries the
 * current value.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

interface UnitEditViewHolderListener {
    fun onUnitEditChangeDistanceAndSpeedRequest()

    fun onUnitEditChangeMileageRequest()

    fun onUnitEditChangTemperatureRequest()

    fun onUnitEditChangPressureRequest()
}
