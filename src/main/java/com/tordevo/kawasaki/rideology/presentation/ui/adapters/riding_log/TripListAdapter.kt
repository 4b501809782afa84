/*
 * Shows trip headers as cards, binding each RidingLogHeaderInterface to a
 * RidingLogHeaderCardHolder together with the listener and the current date, clock and
 * distance-and-speed formats. The format setters store a value and redraw every row. Rename,
 * thumbnail and thumbnail-option updates find a row with getPositionFor and replace its entry with
 * a new RidingLogHeader built from the old one. Those lookups and removeHeader match a row only
 * when its model id equals that of the model given to setModel.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.data_source.riding_log.RidingLogHeader
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.presentation.ui.views.riding_log.RidingLogHeaderCardHolder

import java.util.ArrayList

class TripListAdapter(listener: TripListAdapterListener, list: ArrayList<RidingLogHeaderInterface>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        private val TAG: String = "TripListAdapter"
        private val INVALID_POSITION = -1
    }

    private val mListener = listener
    /**
     * Holds the caller's ArrayList itself, so updateList and removeHeader change that same list.
     */
    private var mItemList = list
    /**
     * All four start at 255 until the matching setter runs.
     */
    private var mDateFormat = 255
    private var mClockFormat = 255
    private var mModel = VehicleModel(255)
    private var mDistanceAndSpeedUnit = 255

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        Log.i(TAG, "onCreateViewHolder")

        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.trip_list_cell_layout, parent, false)

        return RidingLogHeaderCardHolder(view)
    }

    override fun getItemCount(): Int {

        return mItemList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RidingLogHeaderCardHolder).bind(
                mItemList.get(position),
                VehicleModel(mItemList.get(position).getModelID()),
                mListener,
                mDateFormat,
                mClockFormat,
                mDistanceAndSpeedUnit)
    }

    fun updateList(list: ArrayList<RidingLogHeaderInterface>) {
        Log.i(TAG, "updateList: listSize= ${list.size}")
        // Clearing first means passing the list object already held here would leave it empty.
        mItemList.clear()
        mItemList.addAll(list)
        notifyDataSetChanged()
    }

    fun setFormat(dateFormat: Int, clockFormat: Int) {
        Log.i(TAG, "setFormat: date= $dateFormat, clock= $clockFormat")
        mDateFormat = dateFormat
        mClockFormat = clockFormat

        notifyDataSetChanged()
    }

    /**
     * No redraw follows; the model only affects which rows getPositionFor can match.
     */
    fun setModel(model: VehicleModel) {
        Log.i(TAG, "setModel: model= ${model.getModelID()}")
        mModel = model
    }

    fun removeHeader(headerID: Int) {
        Log.i(TAG, "removeHeader: headerID= $headerID")
        getPositionFor(headerID).let {
            if (it != INVALID_POSITION) {
                mItemList.removeAt(it)
                notifyItemRemoved(it)
            }
        }

        // The full refresh runs whether or not a row was removed.
        notifyDataSetChanged()
    }

    fun updateNameFor(headerID: Int, newName: String) {
        Log.i(TAG, "updateNameFor: headerID= $headerID, newName=$newName")
        getPositionFor(headerID).let {
            if (it != INVALID_POSITION) {

                val tmpHeader = mItemList.get(it)

                // The entry is replaced by a new RidingLogHeader built from the old one, not
                // edited in place.
                mItemList.set(it, RidingLogHeader(
                        newName,
                        tmpHeader)
                )

                notifyItemChanged(it)
            }
        }

        notifyDataSetChanged()
    }

    fun updateThumbnailFor(headerID: Int, path: String?) {
        Log.i(TAG, "updateThumbnailFor: headerID= $headerID")

        getPositionFor(headerID).let {
            if (it != INVALID_POSITION) {
                // A null or empty path leaves the entry unchanged.
                if (path != null && path != "") {
                    val tmpHeader = mItemList.get(it)
                    mItemList.set(it, RidingLogHeader(
                            path,
                            tmpHeader,
                            true)
                    )

                    notifyItemChanged(it)
                }
            }
        }

        notifyDataSetChanged()
    }

    fun updateThumbnailOptionFor(headerID: Int, option: Int) {

        getPositionFor(headerID).let {
            if (it != INVALID_POSITION) {
                Log.i(TAG, "updateThumbnailOptionFor: headerID= $headerID, option= $option")
                val tmpHeader = mItemList.get(it)
                mItemList.set(it, RidingLogHeader(
                        option,
                        tmpHeader)
                )

                notifyItemChanged(it)
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Scans from the start and returns the first index whose id equals headerID and whose model id
     * equals mModel's, or -1. With 3 items listSize is 2, and the do-while checks i = 0, 1 and 2
     * before 2 < 2 ends it. An empty list gives listSize -1, which skips the loop.
     */
    fun getPositionFor(headerID: Int): Int {
        Log.i(TAG, "getPositionFor= headerID= $headerID, modelID=${mModel.getModelID()}")

        val listSize: Int = mItemList.size - 1

        var i = 0

        if (listSize >= i) {
            do {
                if (mItemList.get(i).getID() == headerID) {
                    if (mItemList.get(i).getModelID() == mModel.getModelID()) {
                        return i
                    }
                }

            } while (i++ < listSize)
        }

        return INVALID_POSITION
    }

    fun setDistanceUnitFormat(unitFormat: Int) {
        // Logs the previous value, since the assignment comes after.
        Log.i(TAG, "setUnitFormat= $mDistanceAndSpeedUnit")
        mDistanceAndSpeedUnit = unitFormat

        notifyDataSetChanged()
    }
}
