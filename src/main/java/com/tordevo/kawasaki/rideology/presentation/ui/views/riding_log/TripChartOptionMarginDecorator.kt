package com.tordevo.kawasaki.rideology.presentation.ui.views.riding_log

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the option cards of the horizontal chart list: space pixels before the first card and
 * after each card.
 */
class TripChartOptionMarginDecorator(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) outRect.left = space
        outRect.right = space
    }
}
