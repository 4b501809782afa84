/*
 * Holds the label and value text views of a plain two-text settings row; it has no bind logic, so
 * callers set the text directly.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

class VehicleSettingsModelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var label: TextView
    var value: TextView

    init {
        label = view.findViewById(R.id.labelText)
        value = view.findViewById(R.id.valueText)
    }

}
