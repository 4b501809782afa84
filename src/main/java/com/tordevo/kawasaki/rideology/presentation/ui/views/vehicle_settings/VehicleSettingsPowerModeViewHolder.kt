package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

/**
 *  ViewHolder for PowerMode in the VehicleSetting list.
 *  - The principal method is the bind() that receives the current state (powerMode, rainMode, etc)
 *  - Clicks on the value are forwarded to the VehicleSettingsPowerModeViewHolderListener
 */
class VehicleSettingsPowerModeViewHolder(view: View, private val mListener: VehicleSettingsPowerModeViewHolderListener) : RecyclerView.ViewHolder(view) {

    /**
     * Kept so that bind() and gePowerModeStringValue() can reach the context and resources.
     */
    private val mView: View
    var label: TextView
    var value: TextView
    var icon: ImageView
    var baseLayout: ConstraintLayout
    var powerView : ConstraintLayout
    /**
     * Holds the code that is displayed, which is not always the powerMode passed to bind(): rain
     * and error states override it.
     */
    private var mPowerMode: Int

    init {
        mView = view
        label = mView.findViewById(R.id.labelText)
        value = mView.findViewById(R.id.valueText)
        icon = mView.findViewById(R.id.imageView)
        baseLayout = mView.findViewById(R.id.baseLayout)
        powerView = mView.findViewById(R.id.PowerView)
        // 255: power mode not available
        mPowerMode = 255
    }

    /**
     * This method organizes the displaying of the data in this viewholder.
     * Depending on the calling values, it compares and display the corresponding data.
     * It also shows different views for indicating to the user certain behavior, such as:
     * - If the value has been modified: using a green border (a Rectangle with a Stroke Style)
     * - If the value has an error: using a red background
     * @param powerMode current powerMode
     * @param readOnly indicates if the value should not react to clicks
     * @param enabled indicates if the viewholer should show enabled look
     * @param hasError indicates if the viewholder should show error look
     * @param wasModified indicates if the viewholder should show changed modified look
     * @param rainMode current rainMode; rain mode 2 shows the power mode as rain
     */
    fun bind(powerMode: Int, readOnly: Boolean, enabled: Boolean, hasError: Boolean, wasModified: Boolean, rainMode:Int) {
        Log.i(TAG, "bind powerMode: $powerMode readOnly : $readOnly enabled: $enabled hasError: wasModified: $wasModified $hasError rainMode:$rainMode")
        // Rain mode 2 replaces whatever power mode arrived. For example, powerMode 1 with rainMode
        // 2 stores 4, which only the disabled branch shows as rain.
        mPowerMode = if (rainMode==2) 4 else powerMode

        if (enabled) {
                icon.imageAlpha = ALPHA_ENABLED
                label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorTextWhite))
                if (hasError) {
                    baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
                    powerView.setBackgroundColor(Color.TRANSPARENT)
                    value.setTextColor(ContextCompat.getColor(mView.context, R.color.khiRed))
                    // Forces code 0 so gePowerModeStringValue() returns the error text. This also
                    // discards the rain override from above.
                    mPowerMode = 0
                } else {
                    value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorAccent))
                    baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorPrimaryDark))
                    powerView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorWhite2Percent))
                    // The stroke drawable replaces the background colour set just above. It must
                    // come after that call, or the colour would overwrite the border.
                    if (wasModified) {
                        val stroke = ShapeDrawable()
                        stroke.shape = RectShape()
                        stroke.paint.color = ContextCompat.getColor(mView.context, R.color.colorGreen)
                        stroke.paint.alpha = BORDER_ALPHA
                        stroke.paint.strokeWidth = STROKE_WIDTH
                        stroke.paint.style = Paint.Style.STROKE
                        powerView.background = stroke
                    }
                }
                // Read only after the error override, so an error row shows the error text and not
                // the original mode.
                value.text = gePowerModeStringValue()

                if (!readOnly) {
                    // The callback carries no value; the receiver must work out the current power
                    // mode itself.
                    value.setOnClickListener { mListener.onPowerModeChanged() }
                } else if (value.hasOnClickListeners()) {
                    // Clearing the listener keeps a recycled holder from reacting to clicks it had
                    // while it was bound as editable.
                    value.setOnClickListener(null)
                }
        } else {
            // A disabled row never reacts to clicks, whatever readOnly says.
            value.setOnClickListener(null)
            //The value is disabled
            mView.background = null

            if (hasError) {
                baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
                powerView.setBackgroundColor(Color.TRANSPARENT)
                value.setTextColor(ContextCompat.getColor(mView.context, R.color.khiRed))
                label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorTextWhite))
                icon.imageAlpha = ALPHA_ENABLED
                // Set directly rather than through gePowerModeStringValue(), so mPowerMode keeps
                // its earlier value here.
                value.text = mView.context.getString(R.string.error)
            } else {
                // 4: power mode rain
                if (mPowerMode != 4) {
                    value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorGreen25Percent))
                    label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorWhite25Percent))
                    icon.imageAlpha = ALPHA_DISABLED
                    value.text = mView.context.getString(R.string.NA)
                } else {
                    value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorGreen))
                    label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorTextWhite))
                    icon.imageAlpha = ALPHA_ENABLED
                    value.text = mView.context.getString(R.string.rain)
                }
                baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorPrimaryDark))
                powerView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorWhite2Percent))
            }
        }
    }

    /**
     * This method converts the PowerMode values in Strings before displaying them
     * @return the PowerMode converted and formated as a String
     */
    private fun gePowerModeStringValue(): String {
        // Code 4 (rain) and any unlisted code fall through to "---".
        return when (mPowerMode) {
            1 -> mView.context.getString(R.string.full)
            2 -> mView.context.getString(R.string.med)
            3 -> mView.context.getString(R.string.pm_low)
            0 -> mView.context.getString(R.string.error)
            255 -> mView.context.getString(R.string.unknown)
            else -> "---"
        }
    }

    companion object {
        private const val TAG = "VSPowerModeViewHolder"
        private const val STROKE_WIDTH: Float = 10f
        /**
         * 100 of 255 draws the modified border at about 39% opacity.
         */
        private const val BORDER_ALPHA: Int = 100
        /**
         * 63 of 255 is about 25% opacity, matching the 25-percent text colours of the disabled
         * look.
         */
        private const val ALPHA_DISABLED: Int = 63
        private const val ALPHA_ENABLED: Int = 255
    }

}
