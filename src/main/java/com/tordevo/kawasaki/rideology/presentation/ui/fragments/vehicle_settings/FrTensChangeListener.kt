/*
 * Stores the supported value at the picker's new index in a shared holder that the caller reads.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.util.Log
import android.widget.NumberPicker
import kotlin.jvm.internal.Ref

internal class FrTensChangeListener(private val supportedOptions: ArrayList<Int>, private val selectedOption: Ref.IntRef) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        Log.i("VehicleSettingsFragment", "frTens Selected = " + supportedOptions[newVal])
        // The picker must count from 0 up to the list size minus one, or the lookup throws.
        selectedOption.element = supportedOptions[newVal]
    }
}
