/*
 * Binds a row that shows one integer setting as text and reports taps through
 * VehicleSettingsFrTensViewHolderListener. bind first styles the row by error state, whether or
 * not the row is enabled: red colors, or gray plus a green outline when modified. It then either
 * maps the value to text, sets the value color and forwards clicks, or, for a disabled row,
 * removes the click listener and background and shows the error or NA string. An error forces the
 * value to 0 so the mapping yields the error text.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

class VehicleSettingsFrTensViewHolder(view : View, listener : VehicleSettingsFrTensViewHolderListener) : RecyclerView.ViewHolder(view) {
    private var mView : View = view
    private var mListener : VehicleSettingsFrTensViewHolderListener = listener

    var label : TextView
    var value : TextView
    /**
     * Value read by the text mapping. It starts at 0xFF (255, shown as unknown) and every bind
     * overwrites it.
     */
    private var mFrTens : Int = 0xFF //default to invalid

    companion object {
        private const val BORDER_ALPHA = 50
        private const val STROKE_WIDTH = 10F
    }


    init {
        label  = view.findViewById(R.id.labelText)
        value = view.findViewById(R.id.valueText)
    }

    fun bind(frTensValue : Int, enabled: Boolean, hasError : Boolean, wasModified : Boolean) {
        mFrTens = frTensValue

        if (hasError) {
                value.setTextColor(ContextCompat.getColor(mView.context, R.color.khiRed));
                mView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent));
                // Forces the error string in the mapping below, whatever value was passed.
                mFrTens = 0
        } else {

            value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorAccent));
            mView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorGrayDark));
            if (wasModified) {
                // create border
                val shapeDrawable: ShapeDrawable = ShapeDrawable();
                shapeDrawable.shape = RectShape();
                shapeDrawable.paint.color = ContextCompat.getColor(mView.context, R.color.colorGreen);
                shapeDrawable.paint.alpha = BORDER_ALPHA;
                shapeDrawable.paint.strokeWidth = STROKE_WIDTH;
                shapeDrawable.paint.style = Paint.Style.STROKE;
                // Outline only, drawn at alpha 50 of 255, replacing the gray set just above.
                mView.setBackground(shapeDrawable);
            } else {
                // Clears the gray set above, so an unmodified, error-free row ends with no
                // background.
                mView.setBackground(null)
            }
        }

        if (enabled) {
            // Codes 1 to 11 map to -5 through +5, so 8 shows +2 and 5 shows -1. 0 is error, 255 is
            // unknown, and others are NA.
            value.text =
                    if (mFrTens != 255)
                        when (mFrTens) {
                            0 -> mView.context.getString(R.string.error)
                            1 -> mView.context.getString(R.string.number_5_neg)
                            2 -> mView.context.getString(R.string.number_4_neg)
                            3 -> mView.context.getString(R.string.number_3_neg)
                            4 -> mView.context.getString(R.string.number_2_neg)
                            5 -> mView.context.getString(R.string.number_1_neg)
                            6 -> mView.context.getString(R.string.number_0)
                            7 -> mView.context.getString(R.string.number_1_pos)
                            8 -> mView.context.getString(R.string.number_2_pos)
                            9 -> mView.context.getString(R.string.number_3_pos)
                            10 -> mView.context.getString(R.string.number_4_pos)
                            11 -> mView.context.getString(R.string.number_5_pos)
                            else -> mView.context.getString(R.string.NA)
                        }
                    else{
                        mView.context.getString(R.string.unknown)
                    }

            // Bound only when enabled; a fresh listener replaces any from a previous bind.
            value.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mListener.onFrTensChanged()
                }
            });
            // Set last only when there is no error, so the red set above stays on an error row.
            if (!hasError) value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorGreen));
            // Restores the full label color that a disabled bind dims.
            label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorTextWhite))

        } else {
            value.setOnClickListener(null);
            // Undoes the red tint or outline applied above, so a disabled row never keeps them.
            mView.setBackground(null)
            if (hasError) {
                value.setTextColor(ContextCompat.getColor(mView.context, R.color.khiRed));
                value.text = mView.context.getString(R.string.error)
            } else {
                value.text = mView.context.getString(R.string.NA)
                value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorGreen25Percent));
                label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorWhite25Percent))
            }
        }
    }
}
