/*
 * Shows a call-notification switch set from the value passed to bind, and reports each user toggle
 * to the listener.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

import android.view.View

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R

class CallNotifyViewHolder(view: View, listener: CallNotifyViewHolderListener) : RecyclerView.ViewHolder(view) {

    private val mListener = listener

    private var mEnable = false

    private val switch_: SwitchCompat = view.findViewById(R.id.switch1)

    fun bind(enable: Boolean) {
        mEnable = enable
        bindSwitch()
    }

    private fun bindSwitch() {
        switch_.isEnabled = true
        // Clearing the listener first stops the isChecked assignment below from being reported
        // back as a user change, which would happen because the switch calls its listener on any
        // check change.
        switch_.setOnCheckedChangeListener(null)
        switch_.isChecked = mEnable
        switch_.setOnCheckedChangeListener { _, isChecked ->
            mListener.onCallNotifyChange(isChecked)
        }
    }
}
