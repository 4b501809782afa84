/*
 * Shows the chosen speed, fuel-mileage and temperature units as text in a settings row, and sends
 * a tap on each section to the listener. bind stores the unit codes, then each bind helper sets a
 * click listener and maps its stored code to a label. Any code outside the handled cases shows
 * "---".
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R

class UnitEditViewHolder(
    view: View,
    listener: UnitEditViewHolderListener
) : RecyclerView.ViewHolder(view) {

    private val mListener: UnitEditViewHolderListener = listener

    /**
     * 255 matches no case in the label mappings, so a field still at this value shows "---".
     */
    private var mSpeedUnit = 255
    private var mMileageUnit = 255
    private var mTemperatureUnit = 255
    private var mPressureUnit = 255

    private val valueSpeed: TextView = view.findViewById(R.id.valueSpeed)
    private val valueMileage: TextView = view.findViewById(R.id.valueMileage)
    private val valueTemperature: TextView = view.findViewById(R.id.valueTemperature)

    private val speedContainer: ConstraintLayout = view.findViewById(R.id.speedContainer)
    private val mileageContainer: ConstraintLayout = view.findViewById(R.id.mileageContainer)
    private val temperatureContainer: ConstraintLayout = view.findViewById(R.id.temperatureContainer)

    /**
     * The codes must be stored before the helpers run, because the helpers read the fields rather
     * than the parameters. Each call replaces the click listeners, so a recycled holder does not
     * pile up listeners.
     */
    fun bind(speedUnit: Int, mileageUnit: Int, temperatureUnit: Int, pressureUnit: Int) {
        mSpeedUnit = speedUnit
        mMileageUnit = mileageUnit
        mTemperatureUnit = temperatureUnit
        mPressureUnit = pressureUnit

        bindSpeed()
        bindMileage()
        bindTemperature()
    }

    private fun bindSpeed() {
        speedContainer.setOnClickListener { mListener.onUnitEditChangeDistanceAndSpeedRequest() }
        // For example, a code of 1 shows "mile" and a code of 7 shows "---".
        valueSpeed.text = when (mSpeedUnit) {
            0 -> "km"
            1 -> "mile"
            else -> "---"
        }
    }

    private fun bindMileage() {
        mileageContainer.setOnClickListener { mListener.onUnitEditChangeMileageRequest() }
        // Codes 0 to 3 each have a label, so 2 shows "MPG US" and 4 shows "---".
        valueMileage.text = when (mMileageUnit) {
            0 -> "km/L"
            1 -> "L/100km"
            2 -> "MPG US"
            3 -> "MPG UK"
            else -> "---"
        }
    }

    private fun bindTemperature() {
        temperatureContainer.setOnClickListener { mListener.onUnitEditChangTemperatureRequest() }
        valueTemperature.text = when (mTemperatureUnit) {
            0 -> "\u00baC"
            1 -> "\u00baF"
            else -> "---"
        }
    }
}
