/*
 * Runs drag-and-drop reordering of the trip chart rows for an ItemTouchHelper; the swipe
 * directions are 0, so rows can only be dragged. Each onMove step swaps the two rows in
 * TripChartAdapter and passes the mActiveLine values stored under both positions to
 * updateFeaturesOrder. The first source position and the latest target are kept across the steps
 * of one drag. clearView reports the net move and resets them. onSelectedChanged copies
 * mActiveLine when a drag starts, so endMoving can read the values as they were before the drag.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log

import android.util.Log

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import java.util.HashMap

class TripChartDragManagerAdapter(adapter: TripChartAdapter, dragDir: Int): ItemTouchHelper.SimpleCallback(dragDir, 0) {

    companion object {

        private const val TAG = "TripChartDragMgr"
        private const val INVALID_POSITION = -1
    }

    var mAdapter = adapter
    private var dragFrom = INVALID_POSITION
    private var dragTo = INVALID_POSITION
    private var initalMap : HashMap<Int, Int> = HashMap<Int, Int>()

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {

        // Only the first step of a drag sets dragFrom. A row dragged from 2 to 3 to 4 keeps
        // dragFrom at 2 while dragTo ends at 4.
        if (dragFrom == INVALID_POSITION) {
            dragFrom = viewHolder.adapterPosition
        }
        dragTo = target.adapterPosition

        mAdapter.swapItems(viewHolder.adapterPosition, target.adapterPosition)

        // This copy is taken after the swap. Both lookups use !! and throw if mActiveLine has no
        // entry for either position.
        val stepMap = HashMap(mAdapter.mActiveLine)
        mAdapter.updateFeaturesOrder(
            stepMap.get(viewHolder.adapterPosition)!!,
            stepMap.get(target.adapterPosition)!!
        )

        return true
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)

        when (actionState) {
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                // Refreshes the snapshot when a drag begins. onMove leaves it as it is until the drag ends.
                initalMap = HashMap(mAdapter.mActiveLine)
            }
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        Log.i(TAG, "onSwiped")
    }

    private fun endMoving(from: Int, to: Int) {
        // Hooray, now we know which was moved from where to where
        Log.i(TAG, "endMoving: from= $from [${initalMap.get(from)!!.toString()}], to= $to [${initalMap.get(to)!!}]")
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        Log.i(TAG, "clearView")
        super.clearView(recyclerView, viewHolder)
        // A drag released where it began (dragFrom equals dragTo) or a selection with no move is
        // not reported.
        if (dragFrom != INVALID_POSITION && dragTo != INVALID_POSITION && dragFrom != dragTo) {
            endMoving(dragFrom, dragTo)
        }
        // Reset so the first onMove of the next drag records its own starting position.
        dragFrom = INVALID_POSITION
        dragTo = INVALID_POSITION
    }
}
