/*
 * A settings row with a sync switch and an expand/collapse area whose arrow button rotates to show
 * the state. bind takes the expanded state from the caller, sets the arrow at once and wires the
 * switch and the container. A tap on the container flips the local state, animates the arrow, then
 * tells the listener.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

import android.view.View
import android.widget.Button

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R

class UnitSyncViewHolder(
    view: View,
    listener: UnitSyncViewHolderListener
) : RecyclerView.ViewHolder(view) {

    companion object {
        private const val ANGLE_EXPANDED = 180.0f
        private const val ANGLE_COLLAPSED = 0.0f
        private const val ANIM_DURATION = 300L
    }

    private val mSwitch: SwitchCompat = view.findViewById(R.id.switch1)
    private val mCollapseButton: Button = view.findViewById(R.id.button)
    private val container: ConstraintLayout = view.findViewById(R.id.container)
    private val mListener: UnitSyncViewHolderListener = listener

    /**
     * This is the holder's own copy of the state. Every bind overwrites it, so a toggle made here
     * lasts only until the next bind passes a value.
     */
    private var mExpanded: Boolean = false

    fun bind(expanded: Boolean) {
        mExpanded = expanded

        // Set the initial rotation without animating
        updateCollapseButton(false)

        mSwitch.setOnCheckedChangeListener { _, isChecked ->
            mListener.onUnitSyncSwitchChanged(isChecked)
        }

        // The arrow starts turning before the listener is told, so the row reacts at once whatever
        // the listener does.
        container.setOnClickListener {
            mExpanded = !mExpanded
            updateCollapseButton(true)
            mListener.onExpandCollapseClicked()
        }
    }

    /**
     * With animation the arrow turns to 180 or 0 degrees over 300 ms. Without it the rotation is
     * set directly, so a rebind does not replay the turn. For example, expanded with animated
     * false sets 180 at once.
     */
    private fun updateCollapseButton(animated: Boolean) {
        if (mExpanded) {
            if (animated) {
                mCollapseButton.animate()
                    .rotation(ANGLE_EXPANDED)
                    .setDuration(ANIM_DURATION)
                    .start()
            } else {
                mCollapseButton.rotation = ANGLE_EXPANDED
            }
        } else {
            if (animated) {
                mCollapseButton.animate()
                    .rotation(ANGLE_COLLAPSED)
                    .setDuration(ANIM_DURATION)
                    .start()
            } else {
                mCollapseButton.rotation = ANGLE_COLLAPSED
            }
        }
    }
}
