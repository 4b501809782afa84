/*
 * Row holder that looks up its label view once, when it is constructed.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

class VehicleSettingsRidingSupportViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var label1: TextView

    init {
        // The inflated row layout must contain a labelText view.
        label1 = view.findViewById(R.id.labelText)
    }

}
