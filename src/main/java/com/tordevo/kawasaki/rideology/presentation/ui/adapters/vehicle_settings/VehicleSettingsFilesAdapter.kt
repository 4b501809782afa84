/*
 * Shows saved vehicle settings files in a RecyclerView. One row, the one at selectedPos, is
 * highlighted. Files are kept in a map keyed by their settingPosition, so a key is also the row
 * index. setFiles must run first, because the click handlers dereference mModel with !!. A click
 * reports the file and moves the highlight. A long press on the highlighted row asks the listener
 * for file options. While the user drags, swapItems moves entries one step at a time. itemsMoved
 * then reports the net move once, after the drag ends.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_settings

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import kotlinx.android.synthetic.main.vehicle_settings_file_layout.view.*

class VehicleSettingsFilesAdapter(listener: VehicleSettingsFilesAdapterListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mListener: VehicleSettingsFilesAdapterListener = listener
    // getItemCount returns the map size, so the keys are expected to run from 0 to size-1 with no
    // gaps. A missing key gives a row with a null file and null text.
    private var files = HashMap<Int, VehicleSettingsInterface>()
    private var mModel: VehicleModel? = null

    private var selectedPos = 0

    @SuppressLint("LogNotTimber")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        Log.i(TAG, "onCreateViewHolder")
        val fileHolder = FileHolder(getFileView(parent))
        // The binding below sets this line again for every row, so the value set here only lasts
        // until the first bind.
        fileHolder.leftLine.visibility = View.INVISIBLE
        return fileHolder
    }

    @SuppressLint("LogNotTimber")
    override fun getItemCount(): Int {
        Log.i(TAG, "getItemCount: ${files.size}")
        return files.size
    }

    @SuppressLint("LogNotTimber")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.i(TAG, "onBindViewHolder ${selectedPos == position}")
        val item = holder.itemView

        var file = files[position]
        item.fileName.text = file?.fileNameValue
        item.memo.text = file?.commentsValue

        // The selected row is shown at full alpha with its left line. Every other row is dimmed to
        // 0.3 and has no line.
        if (selectedPos == position) {
            item.isSelected = true
            item.fileName.alpha = ACTIVATED_ALPHA
            item.memo.alpha = ACTIVATED_ALPHA
            item.left_line.visibility = View.VISIBLE
        } else {
            item.isSelected = false
            item.fileName.alpha = DEACTIVATED_ALPHA
            item.memo.alpha = DEACTIVATED_ALPHA
            item.left_line.visibility = View.INVISIBLE
        }

        // The listener is rebuilt on each bind and captures the position of that bind. The full
        // notifyDataSetChanged redraws the row that was highlighted before, so it is shown as
        // unselected.
        item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Log.i(TAG, "onBindViewHolder.setOnClickListener")
                if (file != null) {
                    mListener.onClickVehicleSettingsFile(file!!, mModel!!)
                    selectedPos = position
                    notifyDataSetChanged()
                }
            }
        })

        item.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(p0: View?): Boolean {
                Log.i(TAG, "onBindViewHolder.setOnLongClickListener")
                // A long press is always consumed because it returns true, but it only reaches the
                // listener when the row is already selected.
                if (selectedPos == position && file != null) {
                    mListener.onShowVehicleSettingsFileOptions(file?.id!!, file.fileNameValue, mModel!!)
                }
                return true
            }
        })

        // Views are recycled, so the enabled state is reset here. Without this, a row disabled in
        // an earlier bind would stay disabled.
        item.isEnabled = true
        item.fileName.isEnabled = true
        item.memo.isEnabled = true
        mModel?.let {
            // For these modelID values, every row is disabled and dimmed, which overrides the
            // selected alpha set above.
            if (2 == it.modelID || 3 == it.modelID || 4 == it.modelID) {
                item.isEnabled = false
                item.fileName.isEnabled = false
                item.memo.isEnabled = false
                item.fileName.alpha = DEACTIVATED_ALPHA
                item.memo.alpha = DEACTIVATED_ALPHA
            }
        }

    }

    @SuppressLint("LogNotTimber")
    private fun getFileView(parent: ViewGroup) : View {
        Log.i(TAG, "getRiderViewView")
        return LayoutInflater.from(parent.context).inflate(R.layout.vehicle_settings_file_layout, parent, false)
    }

    // Files with a null position or a null or empty name are skipped. When two files share a
    // position, the later one replaces the earlier one.
    fun setFiles(files: List<VehicleSettingsInterface>, model: VehicleModel, selectedPosition: Int) {
        this.files.clear()
        for (file: VehicleSettingsInterface in files) {
            if (file.settingPosition != null && file.fileNameValue != null && file.fileNameValue != "") {
                this.files.put(file.settingPosition!!, file)
            }
        }
        mModel = model
        selectedPos = selectedPosition
        notifyDataSetChanged()
    }

    // The search covers keys 0 until size and stops at the first matching id. If no file matches,
    // nothing changes.
    fun setFile(file: VehicleSettingsInterface, id: Int) {
        for (i in 0 until files.size) {
            if (files[i]?.id == id) {
                files.remove(i)
                files.put(i, file)
                notifyDataSetChanged()
                return
            }
        }
    }

    @SuppressLint("LogNotTimber")
    fun swapItems(fromPosition: Int, toPosition: Int) {
        Log.i(TAG, "swapItems")
        if (fromPosition < toPosition) { // move down
            for (i in fromPosition until toPosition) {
                val temp = files[i]
                files.put(i, files[i + 1]!!)
                files.put(i + 1, temp!!)
            }
        } else if (fromPosition >= toPosition) { // move up
            for (i in fromPosition downTo toPosition + 1) {
                val temp = files[i]
                files.put(i, files[i - 1]!!)
                files.put(i - 1, temp!!)
            }
        }
        mListener.onSwapVehicleSettingsFiles()
        notifyItemMoved(fromPosition, toPosition)
    }

    // swapItems does not change selectedPos, so the listener gets the selection as it was before
    // the drag.
    fun itemsMoved(fromPosition: Int, toPosition: Int) {
        mListener.onVehicleSettingsPositionsChanged(fromPosition, toPosition, selectedPos)
    }

    @SuppressLint("LogNotTimber")
    fun updateLastSelectedPosition(position: Int) {
        Log.i(TAG, "updateLastSelectedPosition: $position")
        selectedPos = position
        notifyDataSetChanged()
    }

    // After a removal, every later key moves down by one so the keys stay contiguous. Example:
    // with keys 0 to 3 and the match at 1, the map shrinks to size 3, then 2 becomes 1 and 3
    // becomes 2. The outer loop stops right after the map changes.
    fun removeFile(id: Int) {
        for (position in files.keys) {
            if (files[position]?.id == id) {
                files.remove(position)
                for (i in position until files.size) {
                    files.remove(i + 1)?.let { files.put(i, it) }
                }
                notifyItemRemoved(position)
                break
            }
        }
    }

    companion object {
        private const val TAG = "VehicleSettingsFAdapter"
        private const val ACTIVATED_ALPHA = 1.0f
        private const val DEACTIVATED_ALPHA = 0.3f

        /**
         * This holder is only used in onCreateViewHolder. Binding reads the views through the
         * synthetic accessors on itemView.
         */
        class FileHolder(view: View) : RecyclerView.ViewHolder(view) {
            val fileName: TextView = view.fileName
            val memo: TextView = view.memo
            var leftLine: View = view.left_line
        }

    }

}
