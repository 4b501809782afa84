/*
 * Shows an on/off switch for email notifications in a recycled row; bind stores the flag and
 * redraws the switch, and user toggles go to the listener passed in.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

class EmailNotifyViewHolder(view: View, private val mListener: EmailNotifyViewHolderListener) : RecyclerView.ViewHolder(view) {
    private val switch : SwitchCompat = view.findViewById(R.id.switch1)
    private var mEnable : Boolean = false

    fun bind(enable : Boolean){
        this.mEnable  = enable
        bindSwitch()
    }

    private fun bindSwitch(){
        switch.isEnabled = true
        // Detach first so that setting isChecked on a recycled row does not report a change back
        // to mListener.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = mEnable

        switch.setOnCheckedChangeListener { _, isChecked ->
            mListener.onEmailNotifyChange(isChecked)
        }
    }
}
