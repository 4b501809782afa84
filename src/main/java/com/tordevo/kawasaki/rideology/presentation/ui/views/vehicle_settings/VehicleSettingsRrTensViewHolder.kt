/*
 * Renders one RecyclerView row for the RrTens setting and passes taps on its value to a
 * VehicleSettingsRrTensViewHolderListener. When the row is enabled, bind styles it for the error
 * or normal state, outlines it in green when it was modified, maps the raw value to a string and
 * wires the tap. When it is disabled, bind drops the tap handler and background and shows either
 * error or a dimmed NA. Every call sets the value text, its colour, the background and the click
 * handler afresh, so a recycled row keeps none of these.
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

class VehicleSettingsRrTensViewHolder(view: View, listener: VehicleSettingsRrTensViewHolderListener) : RecyclerView.ViewHolder(view) {

  private val mView: View = view
  var label: TextView = view.findViewById(R.id.labelText)
  var value: TextView = view.findViewById(R.id.valueText)
  private var mListener: VehicleSettingsRrTensViewHolderListener = listener
  /**
   * Starts at 255, which the mapping shows as unknown, but bind overwrites it before any read.
   */
  private var mRrTens: Int = 255

  companion object {

    /**
     * Paint alpha runs from 0 to 255, so the outline is mostly transparent.
     */
    private const val BORDER_ALPHA = 50
    private const val STROKE_WIDTH = 10f
  }

  fun bind(rRtensValue: Int, enabled: Boolean, hasError: Boolean, wasModified: Boolean) {
    mRrTens = rRtensValue

    // All row styling and the error reset happen only on this branch; the disabled branch sets no
    // background colour.
    if (enabled) {
      if (!hasError) {
        value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorAccent))
        mView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorGrayDark))

        if (wasModified) {
          val drawable = ShapeDrawable()
          drawable.shape = RectShape()

          drawable.paint.color = ContextCompat.getColor(mView.context, R.color.colorGreen)
          // Set after the colour, because setting the paint colour also replaces its alpha.
          drawable.paint.alpha = BORDER_ALPHA
          drawable.paint.strokeWidth = STROKE_WIDTH
          drawable.paint.style = Paint.Style.STROKE

          // Replaces the solid grey set above, so only the outline is drawn.
          mView.background = drawable
        }
      } else {
        // Makes the mapping below show the error string, whatever value came in.
        mRrTens = 0

        value.setTextColor(ContextCompat.getColor(mView.context, R.color.khiRed))
        mView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
      }

      // raw values 1..11 stand for the steps -5..+5
      value.text =
          when (mRrTens) {
            255 -> mView.context.getString(R.string.unknown)
            0 -> mView.context.getString(R.string.error)
            // The step is the raw value minus 6, so 9 gives number_3_pos; negatives and values
            // above 11 other than 255 fall through to NA.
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

      // The callback carries no value or position, and a new lambda is set on each bind.
      value.setOnClickListener { mListener.onRrTensChanged() }
      if (!hasError) {
        // Green overrides the accent set above; on error the red stays.
        value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorGreen))
      }
      label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorTextWhite))
    } else {
      // Cleared so that a recycled row that is now disabled no longer reports taps; a null
      // background leaves the row with no fill.
      value.setOnClickListener(null)
      mView.background = null

      if (hasError) {
        value.text = mView.context.getString(R.string.error)
        value.setTextColor(ContextCompat.getColor(mView.context, R.color.khiRed))
      } else {
        value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorAccent))
        value.text = mView.context.getString(R.string.NA)
        // This last colour wins over the accent set two lines up.
        value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorGreen25Percent))
        label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorWhite25Percent))
      }
    }
  }
}
