/*
 * Shows a date-and-clock sync switch and a header whose arrow turns between collapsed and
 * expanded. bind sets both from the caller's values without callbacks or animation, then attaches
 * the handlers. A switch toggle reports the new value. A header tap flips mExpanded, animates the
 * arrow and notifies the listener, so the caller should keep that state for the next bind.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

import android.view.View
import android.widget.Button

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R

class DateClockSyncViewHolder(view: View, listener: DateClockSyncViewHolderListener) : RecyclerView.ViewHolder(view) {

    companion object {
        private const val ANIM_DURATION = 300L
        private const val ANGLE_COLLAPSED = 0F
        private const val ANGLE_EXPANDED = 180F
    }

    private var mExpanded = false


    private val mSwitch : SwitchCompat = view.findViewById(R.id.switch1)
    private val mCollapseButton : Button = view.findViewById(R.id.button)
    private val container : ConstraintLayout = view.findViewById(R.id.container)

    private val mListener = listener

    fun bind(syncEnable: Boolean, expanded: Boolean) {

        // Cleared before setting isChecked so the bound value is not reported back as a user
        // toggle.
        mSwitch.setOnCheckedChangeListener(null)
        mSwitch.isChecked = syncEnable
        mExpanded = expanded

        updateCollapseButton(false)

        mSwitch.setOnCheckedChangeListener { _, checked ->
            mListener.onDateClockSyncSwitchChanged(checked)
        }

        container.setOnClickListener {
            mExpanded = !mExpanded
            updateCollapseButton(true)
            mListener.onDateClockSyncExpandCollapseClicked()
        }
    }

    /**
     * 0 degrees means collapsed and 180 expanded; the animated path turns over 300 ms from the
     * current angle.
     */
    private fun updateCollapseButton(animated : Boolean) {
        if (mExpanded) {
            if (animated) {
                mCollapseButton.animate().rotation(ANGLE_EXPANDED).setDuration(ANIM_DURATION).start()
            } else {
                mCollapseButton.rotation = ANGLE_EXPANDED
            }
        } else {
            if (animated) {
                mCollapseButton.animate().rotation(ANGLE_COLLAPSED).setDuration(ANIM_DURATION).start()
            } else {
                mCollapseButton.rotation = ANGLE_COLLAPSED
            }
        }
    }
}
