/*
 * Stores the supported value at the picker's new index in a shared holder, and logs the display
 * string at that same index.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.util.Log
import android.widget.NumberPicker
import kotlin.jvm.internal.Ref

internal class KecsChangeListener(private val supportedOptionsStrings: Array<String>, private val selectedOption: Ref.IntRef, private val supportedOptions: ArrayList<Int>) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        // The display strings and the values are read at the same index, so both must line up in
        // order and length.
        Log.i("VehicleSettingsFragment", "kecs Selected = " + supportedOptionsStrings[newVal])
        selectedOption.element = supportedOptions[newVal]
    }
}
