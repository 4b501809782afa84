/*
 * Renders the KECS mode row of a RecyclerView list as an expandable header whose value text shows
 * the current mode, colored by the enabled, error and edited flags. bind stores the mode and the
 * expanded state, styles the row through bindKECS, then snaps the arrow button to the matching
 * angle without animation. A tap on the row or on the button flips the stored expanded flag,
 * rotates the arrow with animation and notifies the listener. A tap on the value text, wired only
 * when the row is enabled, asks the listener to change the mode. mKECS and mExpanded persist
 * between binds, so clicks act on the last bound state.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

class VehicleSettingsKECSModeViewHolder(val view: View, listener: VehicleSettingsKECSModeViewHolderListener): RecyclerView.ViewHolder(view) {
    companion object{
        /**
         * Icon opacity uses a 0–255 scale, where 63 is about a quarter of full opacity and is used
         * for a disabled row.
         */
        private const val ALPHA_DISABLED = 63
        private const val ALPHA_ENABLED = 255

        private const val BORDER_ALPHA = 100
        private const val STROKE_WIDTH = 10f

        private const val ANGLE_COLLAPSED = 0f
        private const val ANGLE_EXPANDED = 180f
        private const val ANIM_DURATION = 300L
    }

    private val mListener: VehicleSettingsKECSModeViewHolderListener

    init{
        mListener = listener
    }

    var label: TextView = view.findViewById<TextView>(R.id.labelText)!!
    var value: TextView = view.findViewById<TextView>(R.id.valueText)!!
    val icon: ImageView = view.findViewById<ImageView>(R.id.imageView)!!

    var baseLayout: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.baseLayout)!!
    var kecsView: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.KECSView)!!

    private var buttonKECS: Button = view.findViewById<Button>(R.id.buttonKECS)!!

    private var mView: View = view

    /**
     * This starts at 255, which the lookup shows as unknown, and each bind overwrites it before it
     * is read.
     */
    private var mKECS: Int = 255
    /**
     * Each tap flips this flag locally so the arrow can rotate at once, and the next bind replaces
     * it with whatever the caller passes.
     */
    private var mExpanded: Boolean = false

    fun bind(kecs: Int, expanded: Boolean, enabled: Boolean, hasError: Boolean, wasModified: Boolean){
        mKECS = kecs
        mExpanded = expanded
        bindKECS(enabled, hasError, wasModified)
        // Snapping without animation stops a recycled row from visibly spinning away from the
        // previous item's angle.
        updateCollapseButton(false)

        // The row and the button run the same toggle: the flag flips first so the arrow animates
        // toward the new state, and then the listener is told; each bind replaces both listeners.
        view.setOnClickListener {
            mExpanded = !mExpanded

            updateCollapseButton(true)

            mListener.onExpandCollapseKECSClicked()
        }

        buttonKECS.setOnClickListener {
            mExpanded = !mExpanded

            updateCollapseButton(true)

            mListener.onExpandCollapseKECSClicked()
        }
    }

    /**
     * bind's flags arrive here as mirrorEnabled, kecsError and kecsChanged. An enabled row shows
     * the label looked up from mKECS, while a disabled row shows error or NA text chosen by the
     * error flag alone.
     */
    private fun bindKECS(mirrorEnabled: Boolean, kecsError: Boolean, kecsChanged: Boolean) {
        // check if item is clickable
        if (mirrorEnabled) {
            // reset opacity to 'mirror enabled status'
            label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorTextWhite))
            icon.imageAlpha = ALPHA_ENABLED

            // remove border
            mView.background = null

            // mKECS is forced to 0 here, so the lookup below shows the error text whatever mode
            // was bound; for example, a bound 2 displays error rather than normal.
            if (kecsError) {
                //resetting values
                mKECS = 0

                // error is present --> lighter red
                value.setTextColor(ContextCompat.getColor(view.context, R.color.khiRed))
                baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
                kecsView.setBackgroundColor(Color.TRANSPARENT)

            } else {
                value.setTextColor(ContextCompat.getColor(view.context, R.color.colorAccent))
                baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorPrimaryDark))
                kecsView.setBackgroundColor(
                    ContextCompat.getColor(mView.context, R.color.colorWhite2Percent)
                )

                // clickable: check if item was edited
                if (kecsChanged) {
                    // set green border
                    val shape = ShapeDrawable()
                    // The green outline is drawn only for an edited, enabled row without an error,
                    // because the error branch skips it.
                    shape.shape = RectShape()
                    shape.paint.color = ContextCompat.getColor(mView.context, R.color.colorGreen)
                    shape.paint.alpha = BORDER_ALPHA
                    shape.paint.strokeWidth = STROKE_WIDTH
                    shape.paint.style = Paint.Style.STROKE

                    // set border as background
                    mView.background = shape
                }
            }

            // Raw mode numbers map to labels as 1 hard, 2 normal, 3 soft, 0 error and 255 unknown;
            // any other value, such as 4, shows three dashes.
            val text = when (mKECS){
                2 -> {
                    view.context.getString(R.string.normal)
                }
                1 -> {
                    view.context.getString(R.string.hard)
                }
                3 -> {
                    view.context.getString(R.string.soft)
                }
                0 -> {
                    view.context.getString(R.string.error)
                }
                255 -> {
                    view.context.getString(R.string.unknown)
                }
                else -> "---"
            }

            value.text = text

            // The value listener is attached only in the enabled branch and cleared in the
            // disabled one, so a recycled row cannot keep an earlier tap action.
            value.setOnClickListener {
                mListener.onKECSModeChanged()
            }
        } else {
            // remove listener
            value.setOnClickListener(null)

            // remove border
            mView.background = null

            // A disabled row ignores both mKECS and the edited flag.
            if (kecsError) {
                // error is present --> lighter red
                baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
                kecsView.setBackgroundColor(Color.TRANSPARENT)
                label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorTextWhite))

                value.setTextColor(ContextCompat.getColor(view.context, R.color.khiRed))
                icon.imageAlpha = ALPHA_ENABLED

                value.text = view.context.getString(R.string.error)

            } else {
                // default state
                baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorPrimaryDark))
                kecsView.setBackgroundColor(
                    ContextCompat.getColor(mView.context, R.color.colorWhite2Percent)
                )

                value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorGreen25Percent))
                label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorWhite25Percent))

                // The dimmed icon and the 25 percent text colors mark the row as unavailable.
                icon.imageAlpha = ALPHA_DISABLED

                value.text = view.context.getString(R.string.NA)
            }
        }
    }

    /**
     * The angles are absolute, 0 for collapsed and 180 for expanded, so repeated calls with the
     * same state leave the arrow where it is.
     */
    private fun updateCollapseButton(animated: Boolean){
        if (mExpanded){
            // set button->v
            if (animated){
                // animate rotate button
                buttonKECS.animate().rotation(ANGLE_EXPANDED).setDuration(ANIM_DURATION).start()
            } else {
                buttonKECS.rotation = ANGLE_EXPANDED
            }
        } else {
            // set button->^
            if (animated){
                // animate rotate button
                buttonKECS.animate().rotation(ANGLE_COLLAPSED).setDuration(ANIM_DURATION).start()
            } else {
                buttonKECS.rotation = ANGLE_COLLAPSED
            }
        }
    }
}
