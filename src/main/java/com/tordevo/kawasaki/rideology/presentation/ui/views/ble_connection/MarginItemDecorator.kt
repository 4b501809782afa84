package com.tordevo.kawasaki.rideology.presentation.ui.views.ble_connection

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the cards of a vertical list: space pixels above the first card and below each card.
 */
class MarginItemDecorator(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) outRect.top = space
        outRect.bottom = space
    }
}
