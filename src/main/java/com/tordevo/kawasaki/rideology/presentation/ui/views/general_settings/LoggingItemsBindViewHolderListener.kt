/*
 * Lets other code set the checked state of each logging-item switch directly;
 * LoggingItemsEditViewHolder implements it and publishes itself through a static reference each
 * time it is bound.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

interface LoggingItemsBindViewHolderListener {
    fun onBindGear(isCheck: Boolean)
    fun onBindMileage(isCheck: Boolean)
    fun onBindOdometer(isCheck: Boolean)
    fun onBindWaterTemp(isCheck: Boolean)
    fun onBindBoostTemp(isCheck: Boolean)
    fun onBindEngineRpm(isCheck: Boolean)
    fun onBindSpeed(isCheck: Boolean)
    fun onBindThrottlePosition(isCheck: Boolean)
    fun onBindBoostPressure(isCheck: Boolean)
    fun onBindBreakPressure(isCheck: Boolean)
    fun onBindAcceleration(isCheck: Boolean)
}
