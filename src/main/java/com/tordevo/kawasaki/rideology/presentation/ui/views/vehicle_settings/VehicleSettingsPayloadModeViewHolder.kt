/*
 * Binds one RecyclerView row that shows the payload mode as an icon, with an arrow button for
 * expanding and collapsing. bind stores the mode and the expanded flag and snaps the arrow to
 * match. It then calls bindPayloadMode, which picks the icon and applies the enabled, error and
 * modified states in that order. Taps on the row or on the arrow flip the local expanded flag,
 * animate the arrow and notify the listener. The next bind overwrites that flag with whatever the
 * caller passes.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

class VehicleSettingsPayloadModeViewHolder(view: View,
    private val mListener: VehicleSettingsPayloadModeViewHolderListener)
    : RecyclerView.ViewHolder(view)
{
    private val mView = view
    var label: TextView
    var value: ImageView
    var errorText: TextView
    var naText: TextView
    private var buttonPayload: Button

    // 255 means no value has been received yet
    private var mPayloadMode: Int = 255
    /**
     * This local copy lets a click rotate the arrow at once, before the caller rebinds; it is
     * replaced on every bind.
     */
    private var mExpanded = false

    /**
     * Opacity applied to the NA text when the row is disabled.
     */
    private val ALPHA_DISABLE = 0.30f
    init {
        label = view.findViewById(R.id.labelText)
        value = view.findViewById(R.id.valueImage)
        errorText = view.findViewById(R.id.errorText)
        naText = view.findViewById(R.id.NaText)
        buttonPayload = view.findViewById(R.id.buttonPayload)
    }

    fun bind(payloadMode: Int,
             expanded : Boolean,
             enabled : Boolean,
             hasError: Boolean,
             wasModified:Boolean)
    {
        Log.i(TAG,"bind")
        mPayloadMode = payloadMode
        mExpanded = expanded
        // No animation here, so a recycled holder shows the right arrow angle at once instead of
        // turning from the previous row's angle.
        updateCollapseButton(false)

        bindPayloadMode(enabled, hasError, wasModified)
        // The row and the arrow button run the same toggle, so either one expands or collapses the
        // row.
        mView.setOnClickListener {
            mExpanded = !mExpanded
            updateCollapseButton(true)
            mListener.onExpandCollapsePayloadModeClicked()
        }

        buttonPayload.setOnClickListener {
            mExpanded = !mExpanded
            updateCollapseButton(true)
            mListener.onExpandCollapsePayloadModeClicked()
        }

    }

    private fun bindPayloadMode(enabled: Boolean, hasError: Boolean, wasModified: Boolean) {
        // Modes 0, 1, 255 and any unlisted value all show the same icon; only 2 and 3 have icons
        // of their own.
        when (mPayloadMode) {
            0 ->
                value.setImageResource(R.drawable.ic_payload_r)
            1 ->
                value.setImageResource(R.drawable.ic_payload_r)
            2 ->
                value.setImageResource(R.drawable.ic_payload_rl)
            3 ->
                value.setImageResource(R.drawable.ic_payload)
            255 ->
                value.setImageResource(R.drawable.ic_payload_r)
            else ->             value.setImageResource(R.drawable.ic_payload_r)
        }

        if (enabled)
        {
            naText.visibility = View.INVISIBLE
            value.isClickable = true
            errorText.isClickable = true
            value.setOnClickListener {
                mListener.onPayloadModeChanged()
            }
            errorText.setOnClickListener {
                mListener.onPayloadModeChanged()
            }

        }
        else {
            value.isClickable = false
            errorText.isClickable = false
            // The icon chosen above is cleared here, so a disabled row shows only the dimmed NA
            // text.
            value.setImageDrawable(null)
            naText.visibility = View.VISIBLE
            naText.alpha = ALPHA_DISABLE
        }

        // The error state runs after the enabled check and overrides its visibility: a disabled
        // row with an error shows only the error text, because the NA text is hidden.
        if (hasError) {
            naText.visibility = View.INVISIBLE
            value.visibility = View.INVISIBLE
            errorText.visibility = View.VISIBLE
            mView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
        }
        else {
            value.visibility = View.VISIBLE
            errorText.visibility = View.INVISIBLE
            // setBackgroundColor replaces any earlier drawable, so an outline left by a previous
            // bind is dropped; the error branch clears it the same way.
            mView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorPrimaryDark))
            if (wasModified) {
                val borderedBackground = ShapeDrawable()
                borderedBackground.shape = RectShape()
                borderedBackground.paint.color = ContextCompat.getColor(mView.context, R.color.colorGreen)
                borderedBackground.paint.alpha = BORDER_ALPHA
                borderedBackground.paint.strokeWidth = STROKE_WIDTH
                borderedBackground.paint.style = Paint.Style.STROKE
                // The stroked shape replaces the color set above, so a modified row draws only a
                // green outline at alpha 150 of 255.
                mView.background = borderedBackground
            }
        }

    }

    /**
     * Turns the arrow to 180 degrees when expanded and 0 when collapsed, animating over 300 ms
     * only when a click calls this.
     */
    private fun updateCollapseButton(animate:Boolean) {
        if (mExpanded) {
            if (animate)
                buttonPayload.animate().rotation(ANGLE_EXPANDED).setDuration(ANIM_DURATION).start()
            else
                buttonPayload.rotation = ANGLE_EXPANDED
        }
        else {
            if (animate)
                buttonPayload.animate().rotation(ANGLE_COLLAPSED).setDuration(ANIM_DURATION).start()
            else
                buttonPayload.rotation = ANGLE_COLLAPSED
        }
    }

    companion object {
        private const val TAG = "VSPayloadModeViewHolder"
        private const val BORDER_ALPHA = 150
        private const val STROKE_WIDTH = 10f
        private const val ANIM_DURATION = 300L
        private const val ANGLE_EXPANDED = 180f
        private const val ANGLE_COLLAPSED = 0f
    }

}
