package com.tordevo.kawasaki.rideology.presentation.ui.views.riding_log

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the trip cards of the riding log list: space pixels on both sides and below each card,
 * and above the first one.
 */
class RidingLogListMarginDecorator(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) outRect.top = space
        outRect.left = space
        outRect.right = space
        outRect.bottom = space
    }
}
