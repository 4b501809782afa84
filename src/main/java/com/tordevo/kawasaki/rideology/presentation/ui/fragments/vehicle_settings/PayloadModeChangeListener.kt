/*
 * Translates the picker's new index into a supported option value, kept in a shared box for the
 * caller.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.util.Log
import android.widget.NumberPicker
import kotlin.jvm.internal.Ref

internal class PayloadModeChangeListener(private val supportedOptions: ArrayList<Int>, private val selectedOption: Ref.IntRef) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        Log.i("VehicleSettingsFragment", "payloadMode Selected = " + supportedOptions[newVal])
        // Only the value is kept, not the index; oldVal and the picker are ignored.
        selectedOption.element = supportedOptions[newVal]
    }
}
