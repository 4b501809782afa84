package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

/**
 * Shows the riding mode and lets the row be expanded or collapsed; the caller stores the expanded
 * state.
 */
class VehicleSettingsRidingModeViewHolder(view: View, private val mListener: VehicleSettingsRidingModeViewHolderListener) : RecyclerView.ViewHolder(view) {

    private val mView: View
    private var mCollapseButton: Button
    private var mRidingMode: Int
    private var mRainMode: Int
    /**
     * Flipped locally on each click, then overwritten by the caller's value on the next bind().
     */
    private var mExpanded: Boolean
    var labelText: TextView
    var labelValue: TextView

    init {
        mView = view
        mCollapseButton = mView.findViewById(R.id.button)
        // 255: not available
        mRidingMode =  255
        mRainMode =  255
        this.mExpanded = false
        labelText = mView.findViewById(R.id.labelText)
        labelValue = mView.findViewById(R.id.valueText)
    }

    /**
     * This method stores the current state, displays the RidingMode data and sets the click
     * listeners that expand or collapse the item.
     * @param ridingMode current Adjustable RidingMode
     * @param readOnly indicates if the value should not react to clicks
     * @param expanded indicates if the item is currently expanded
     * @param enabled indicates if the viewholer should show enabled look
     * @param hasError indicates if the viewholder should show error look
     * @param wasModified indicates if the viewholder should show changed modified look
     * @param rainMode current rainMode
     */
    fun bind(ridingMode: Int, readOnly: Boolean, expanded: Boolean, enabled: Boolean, hasError: Boolean, wasModified: Boolean, rainMode: Int) {
        // State must be stored before bindRidingMode(), which reads these fields rather than
        // taking parameters.
        mRidingMode = ridingMode
        mRainMode = rainMode
        this.mExpanded=expanded;
        updateCollapseButton(false)
        bindRidingMode(readOnly, enabled, hasError, wasModified)

        // The whole row and the collapse button run the same toggle. The flag flips before the
        // animation starts and before the listener is told.
        mView.setOnClickListener {
            mExpanded = !mExpanded
            updateCollapseButton( true)
            mListener.onExpandCollapseRidingModeClicked()
        }

        mCollapseButton.setOnClickListener {
            mExpanded = !mExpanded
            updateCollapseButton(true)
            mListener.onExpandCollapseRidingModeClicked()
        }
    }

    /**
     * This method organizes the displaying of the RidingMode data in the adjustable fields (such as
     * the Riding modes). It shows different backgrounds and borders for indicating to the user
     * certain behavior, such as:
     * - If the value has been modified: using a green border (a Rectangle with a Stroke Style)
     * - If the value has an error: using a red background
     * @param readOnly indicates if the value should not react to clicks
     * @param enabled indicates if the viewholer should show enabled look
     * @param hasError indicates if the viewholder should show error look
     * @param wasModified indicates if the viewholder should show changed modified look
     */
    private fun bindRidingMode(readOnly: Boolean, enabled: Boolean, hasError: Boolean, wasModified: Boolean) {

        Log.i("Preset Mode","Enabled: $enabled - Modified: $wasModified")

        if(hasError){
            mView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
            labelValue.setTextColor(ContextCompat.getColor(mView.context, R.color.khiRed))
            // Code 0 shows the error text only when rainMode is 0; any other rain mode hides it.
            mRidingMode =  0
        } else {
            labelValue.setTextColor(ContextCompat.getColor(mView.context, R.color.colorAccent))
            mView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorPrimaryDark))

            if (wasModified) {
                val stroke = ShapeDrawable()
                stroke.shape = RectShape()
                stroke.paint.color = ContextCompat.getColor(mView.context, R.color.colorGreen)
                stroke.paint.alpha = BORDER_ALPHA
                stroke.paint.strokeWidth = STROKE_WIDTH
                stroke.paint.style = Paint.Style.STROKE
                mView.background = stroke
            }
        }
        // Stays empty for rain mode 1 and for unknown rain modes, so the value label is blank.
        var mode:String = ""

        // The riding mode is only shown for rain mode 0; rain mode 2 shows rain
        when(mRainMode){
            // Rain mode 2 shows rain even when the riding mode is an error.
            2 -> mode=mView.context.getString(R.string.rain)
            1 -> {}
            0 -> {
                when(mRidingMode){
                0 -> mode=mView.context.getString(R.string.error)
                1 -> mode=mView.context.getString(R.string.sport)
                2 -> mode=mView.context.getString(R.string.road)
                3 -> mode=mView.context.getString(R.string.rain)
                // toUpperCase() without arguments uses the device's default locale.
                4 -> mode=mView.context.getString(R.string.rider).toUpperCase()
                5 -> mode=mView.context.getString(R.string.rider2).toUpperCase()
                6 -> mode=mView.context.getString(R.string.rider3).toUpperCase()
                7 -> mode=mView.context.getString(R.string.rider4).toUpperCase()
                255 -> mode=mView.context.getString(R.string.unknown)
                else -> mode = "---"
                }
            }
            else -> {}
        }

        labelValue.text  = mode

        // The enabled flag only controls clickability here; unlike the power mode row, the colours
        // do not change.
        if(enabled && !readOnly) {
            labelValue.setOnClickListener { mListener.onRidingModeChanged() }
        } else {
            if (labelValue.hasOnClickListeners())
                labelValue.setOnClickListener(null)
        }
    }

    /**
     * This method does the rotation of the collapse button.
     * @param animated indicate if the animation shall be done
     */
    private fun updateCollapseButton(animated: Boolean) {
        Log.i(TAG, "Update Button")
        if (mExpanded) {
            if (animated) {
                mCollapseButton.animate()
                        .rotation(ANGLE_EXPANDED)
                        .setDuration(ANIM_DURATION)
                        .start()
            } else
                mCollapseButton.rotation = ANGLE_EXPANDED
        } else {
            if (animated) {
                mCollapseButton.animate()
                        .rotation(ANGLE_COLLAPSED)
                        .setDuration(ANIM_DURATION)
                        .start()
            } else
                mCollapseButton.rotation = ANGLE_COLLAPSED
        }
    }

    companion object {
        private const val TAG = "VSRidingModeViewHolder"
        private const val STROKE_WIDTH: Float = 10f
        /**
         * 150 of 255 draws the modified border at about 59% opacity.
         */
        private const val BORDER_ALPHA: Int = 150
        private const val ANGLE_COLLAPSED = 0f
        private const val ANGLE_EXPANDED = 180f
        private const val ANIM_DURATION: Long = 300
    }
}
