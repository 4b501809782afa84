/*
 * Saves the supported value at the picker's new index into a shared holder; unlike most of these
 * listeners, the constructor takes the holder first.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.util.Log
import android.widget.NumberPicker
import kotlin.jvm.internal.Ref

internal class PowerChangeListener(private val selectedOption: Ref.IntRef, private val supportedOptions: ArrayList<Int>) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        Log.i("VehicleSettingsFragment", "power Selected = ")
        // With options [1, 2, 3], index 0 stores 1.
        selectedOption.element = supportedOptions[newVal]
    }
}
