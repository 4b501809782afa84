/*
 * Turns a picker index into a supported option value and writes it into a holder that the caller
 * reads later.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.util.Log
import android.widget.NumberPicker
import kotlin.jvm.internal.Ref

internal class FrCompChangeListener(private val supportedOptions: ArrayList<Int>, private val selectedOption: Ref.IntRef) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        Log.i("VehicleSettingsFragment", "FrComp Selected = " + supportedOptions[newVal])
        // Picker values are list indices, so options [2, 4, 6] at index 1 store 4.
        selectedOption.element = supportedOptions[newVal]
    }
}
