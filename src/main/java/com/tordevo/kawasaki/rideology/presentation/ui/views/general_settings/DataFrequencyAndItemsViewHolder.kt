/*
 * Shows a settings row with the current data frequency and an expandable logging-items header, set
 * by bind without animation. Tapping the frequency row only asks the listener for a change.
 * Tapping the header flips mExpanded, animates the arrow and then notifies the listener. The
 * holder keeps mExpanded itself, so the caller must pass the new state on the next bind or the
 * arrow jumps back.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R

class DataFrequencyAndItemsViewHolder(view: View, listener: DataFrequencyAndItemsViewHolderListener) : RecyclerView.ViewHolder(view) {

    companion object {
        private const val ANIM_DURATION = 300L
        private const val ANGLE_COLLAPSED = 0F
        private const val ANGLE_EXPANDED = 180F
    }

    private val mListener = listener

    private val valueFrequency : TextView = view.findViewById(R.id.valueFrequency)
    private val button : Button = view.findViewById(R.id.button)
    private val itemsContainer : ConstraintLayout = view.findViewById(R.id.itemsContainer)
    private val frequencyContainer : ConstraintLayout = view.findViewById(R.id.frequencyContainer)

    // 255 marks a frequency that is not known yet
    private var mFrequency = 255
    private var mExpanded = false

    fun bind(frequency: Int, expanded: Boolean) {
        mFrequency = frequency
        mExpanded = expanded

        bindFrequency()
        bindLogginItems()
        // No animation here, so a recycled holder shows the right arrow angle at once instead of
        // turning from its old one.
        updateCollapseButton(false)
    }

    private fun bindFrequency() {
        // Only codes 0, 2 and 4 have labels; any other value, such as 1 or the 255 default, shows
        // "---".
        val stringFrequency = when(mFrequency) {
            0 -> "High"
            2 -> "Middle"
            4 -> "Low"
            else -> "---"
        }
        valueFrequency.text = stringFrequency
        frequencyContainer.setOnClickListener { mListener.onFrequencyChangeRequest() }
    }

    private fun bindLogginItems() {
        itemsContainer.setOnClickListener {
            mExpanded = !mExpanded
            updateCollapseButton(true)
            mListener.onExpandRiddingLogChanged()
        }
    }

    private fun updateCollapseButton(animated : Boolean) {
        if (mExpanded) {
            if (animated) {
                button.animate().rotation(ANGLE_EXPANDED).setDuration(ANIM_DURATION).start()
            } else {
                button.rotation = ANGLE_EXPANDED
            }
        } else {
            if (animated) {
                button.animate().rotation(ANGLE_COLLAPSED).setDuration(ANIM_DURATION).start()
            } else {
                button.rotation = ANGLE_COLLAPSED
            }
        }
    }
}
