/*
 * Runs drag-only reordering of the trip info list. Each onMove step swaps the two rows in
 * TripInfoListAdapter. When the row is released, clearView passes the first source position and
 * the last target position to updateFeaturesOrder, and only does so when they differ.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log

import android.util.Log

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class TripInfoListDragManagerAdapter(adapter: TripInfoListAdapter, dragDir: Int): ItemTouchHelper.SimpleCallback(dragDir, 0) {

    companion object {

        private const val TAG = "RiderInfoDragMgr"
        private const val INVALID_POSITION = -1
    }

    var mAdapter = adapter
    var dragFrom = INVALID_POSITION
    var dragTo = INVALID_POSITION

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Only the first step of a drag sets dragFrom. A drag through 1, 2 and 3 ends with
        // dragFrom 1 and dragTo 3.
        if (dragFrom == INVALID_POSITION) {
            dragFrom = viewHolder.adapterPosition
        }
        dragTo = target.adapterPosition

        mAdapter.swapItems(viewHolder.adapterPosition, target.adapterPosition)

        return true
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        Log.i(TAG, "clearView")
        super.clearView(recyclerView, viewHolder)
        // Nothing is reported when the row returns to its starting position or was never moved.
        if (dragFrom != INVALID_POSITION && dragTo != INVALID_POSITION && dragFrom != dragTo) {
            endMoving(dragFrom, dragTo)
        }
        // Reset so the next drag records its own start.
        dragFrom = INVALID_POSITION
        dragTo = INVALID_POSITION
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    private fun endMoving(from: Int, to: Int) {
        Log.i(TAG, "endMoving From: $from To: $to")
        mAdapter.updateFeaturesOrder(from, to)
    }
}
