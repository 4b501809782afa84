/*
 * Lets the user reorder RiderInfoAdapter rows by dragging. Swiping is off, because the swipe flags
 * are zero. Each onMove step swaps the rows at once. It also remembers where the drag started and
 * where it last landed. When the drag ends, clearView sends the net move to updateFeaturesOrder
 * only once. Example: a drag from 1 to 3 gives onMove(1,2) and then onMove(2,3), and the end of
 * the drag calls updateFeaturesOrder(1,3).
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_information

import android.annotation.SuppressLint
import android.util.Log

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class RiderInfoDragManagerAdapter(adapter: RiderInfoAdapter, dragDir: Int) :
        ItemTouchHelper.SimpleCallback(dragDir, 0) {

    var mAdapter: RiderInfoAdapter = adapter
    var dragFrom = INVALID_POSITION
    var dragTo = INVALID_POSITION

    override fun onMove(recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        // Only the first step sets the start, so later steps do not overwrite the original row.
        if (dragFrom == INVALID_POSITION) {
            dragFrom = viewHolder.adapterPosition
        }
        dragTo = target.adapterPosition
        mAdapter.swapItems(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    @SuppressLint("LogNotTimber")
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    @SuppressLint("LogNotTimber")
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        Log.i(TAG, "clearView")
        super.clearView(recyclerView, viewHolder)

        // A drag that never moved, or that came back to its start, saves nothing.
        if (dragFrom != INVALID_POSITION && dragTo != INVALID_POSITION && dragFrom != dragTo) {
            endMoving(dragFrom, dragTo)
        }

        // Resetting here makes the next drag start with no recorded positions.
        dragFrom = INVALID_POSITION
        dragTo = INVALID_POSITION
    }

    private fun endMoving(from: Int, to: Int) {
        mAdapter.updateFeaturesOrder(from, to)
    }

    companion object {
        private const val TAG = "RiderInfoDragMgr"
        private const val INVALID_POSITION = -1
    }

}
