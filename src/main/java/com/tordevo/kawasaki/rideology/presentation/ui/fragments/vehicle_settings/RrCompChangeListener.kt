/*
 * Converts the picker's new index into the matching supported value and puts it in a shared
 * integer holder.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.util.Log
import android.widget.NumberPicker
import kotlin.jvm.internal.Ref

internal class RrCompChangeListener(private val supportedOptions: ArrayList<Int>, private val selectedOption: Ref.IntRef) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        Log.i("VehicleSettingsFragment", "RrComp Selected = " + supportedOptions[newVal])
        // Options [3, 5] at index 1 give 5.
        selectedOption.element = supportedOptions[newVal]
    }
}
