package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces list items by space pixels. Type 0 is the horizontal strip of setting files (space after
 * each file), type 1 a vertical list (space below each row).
 */
class VehicleSettingsFileListDecorator(private val space: Int, private val type: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (type == 0) outRect.right = space else outRect.bottom = space
    }
}
