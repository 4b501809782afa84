/*
 * Holds a row view with no fields or bind logic of its own.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RidingLogSettingsViewHolder(view: View) : RecyclerView.ViewHolder(view){


}
