/*
 * Keeps a shared holder set to the supported value at whichever index the number picker moves to.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.util.Log
import android.widget.NumberPicker
import kotlin.jvm.internal.Ref

internal class KtrcChangeListener(private val supportedOptions: ArrayList<Int>, private val selectedOption: Ref.IntRef) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        Log.i("VehicleSettingsFragment", "ktrc Selected = " + supportedOptions[newVal])
        // The holder is a mutable box, so the code that created it sees this write; index 0 stores
        // the first list entry.
        selectedOption.element = supportedOptions[newVal]
    }
}
