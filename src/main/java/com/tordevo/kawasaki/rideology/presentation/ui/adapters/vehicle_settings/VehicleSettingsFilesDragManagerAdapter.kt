/*
 * Lets the user reorder VehicleSettingsFilesAdapter rows by dragging, with no swiping. Row 0 can
 * never be moved and can never be a drop target. Each onMove step swaps the rows at once and
 * records the first source and the latest target. clearView reports the net move through
 * itemsMoved once per drag and then resets both positions to -1.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_settings

import android.util.Log

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class VehicleSettingsFilesDragManagerAdapter(
        adapter: VehicleSettingsFilesAdapter,
        dragDir: Int
) : ItemTouchHelper.SimpleCallback(dragDir, 0) {

    var mAdapter: VehicleSettingsFilesAdapter = adapter
    var dragFrom = -1
    var dragTo = -1

    override fun onMove(recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        // A step that involves position 0 returns false, so ItemTouchHelper does not move the rows
        // and nothing is recorded.
        if (viewHolder.adapterPosition != 0 && target.adapterPosition != 0) {
            if (dragFrom == -1) {
                dragFrom = viewHolder.adapterPosition
            }
            dragTo = target.adapterPosition
            mAdapter.swapItems(viewHolder.adapterPosition, target.adapterPosition)
            return true
        }
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    private fun endMoving(from: Int, to: Int) {
        Log.i(TAG, "endMoving from: $from, to: $to")
        mAdapter.itemsMoved(from, to)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)

        // Nothing is reported when the drag ends where it started or never moved.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            endMoving(dragFrom, dragTo)
        }

        dragFrom = -1
        dragTo = -1
    }

    companion object {
        private const val TAG = "DragManager"
    }

}
