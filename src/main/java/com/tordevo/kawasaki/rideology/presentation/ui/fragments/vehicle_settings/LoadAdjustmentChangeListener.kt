/*
 * Writes the supported option at the picker's selected index into a shared integer holder whenever
 * the picker value changes.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.util.Log
import android.widget.NumberPicker
import kotlin.jvm.internal.Ref

internal class LoadAdjustmentChangeListener(private val supportedOptions: ArrayList<Int>, private val selectedOption: Ref.IntRef) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        Log.i("VehicleSettingsFragment", "loadAdjustment Selected = " + supportedOptions[newVal])
        // For options [10, 20, 30], moving to index 2 stores 30, not 2.
        selectedOption.element = supportedOptions[newVal]
    }
}
