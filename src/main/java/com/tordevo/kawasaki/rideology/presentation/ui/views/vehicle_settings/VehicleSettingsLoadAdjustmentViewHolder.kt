/*
 * Binds one RecyclerView row that shows a load adjustment setting as a signed step label. It tints
 * the row for the error or normal state, and draws a green outline when the value was modified.
 * When enabled, taps on the value are passed to the listener. The row background is captured once
 * at construction, and every bind call restores it first. A reused holder therefore never keeps an
 * outline from an earlier row.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

/**
 * The listener is only called from the value text's click handler, which bind sets up when the row
 * is enabled.
 */
class VehicleSettingsLoadAdjustmentViewHolder(
    view: View,
    private var mListener: VehicleSettingsLoadAdjustmentViewHolderListener
) : RecyclerView.ViewHolder(view) {
    var label: TextView
    var value: TextView
    var baseLayout: ConstraintLayout
    var loadView: ConstraintLayout

    private val mView = view

    // background the row had before any modified border was applied
    private val mDefaultBackground = view.background

    // 255 means no value has been received yet
    private var mLoadAdj: Int = 255

    init {
        label = view.findViewById(R.id.labelText)
        value = view.findViewById(R.id.valueText)
        baseLayout = view.findViewById(R.id.baseLayout)
        loadView = view.findViewById(R.id.LoadAdjustmentView)
    }

    fun bind(loadAdjValue:Int, enabled:Boolean, hasError:Boolean, wasModified:Boolean) {
        this.mLoadAdj = loadAdjValue
        // Restore the captured default before anything else; without this, a recycled holder that
        // once showed a modified outline would keep it on an unmodified row.
        mView.background = mDefaultBackground

        if (hasError) {
            baseLayout!!.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
            // Color 0 is fully transparent, so the load area's light shading disappears in the
            // error state.
            loadView!!.setBackgroundColor(0)
            // Overwriting the stored value makes the label lookup below show the error string
            // whatever was passed; bind(6, true, true, false) shows the error text, not 0.
            mLoadAdj = 0
            value.setTextColor(ContextCompat.getColor(mView.context, R.color.khiRed))
        }
        else {
            value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorAccent))
            baseLayout!!.setBackgroundColor(
                ContextCompat.getColor(
                    mView.context,
                    R.color.colorPrimaryDark
                )
            )
            loadView!!.setBackgroundColor(
                ContextCompat.getColor(
                    mView.context,
                    R.color.colorWhite2Percent
                )
            )
            // The outline replaces the whole row background, not baseLayout, so baseLayout's own
            // color still shows inside it; alpha 100 of 255 keeps the green faint.
            if (wasModified) {
                val borderedBackground = ShapeDrawable()
                borderedBackground.shape = RectShape()
                borderedBackground.paint.color = ContextCompat.getColor(mView.context, R.color.colorGreen)
                borderedBackground.paint.alpha = BORDER_ALPHA
                borderedBackground.paint.strokeWidth = STROKE_WIDTH
                borderedBackground.paint.style = Paint.Style.STROKE
                mView.background = borderedBackground
             }
        }

        // value label: 0 is an error, 1..11 map to -5..+5, 255 is unknown
        val valueStr = when (mLoadAdj) {
            1 -> mView.context.getString(R.string.number_5_neg)
            2 -> mView.context.getString(R.string.number_4_neg)
            3 -> mView.context.getString(R.string.number_3_neg)
            4 -> mView.context.getString(R.string.number_2_neg)
            5 -> mView.context.getString(R.string.number_1_neg)
            6    -> mView.context.getString(R.string.number_0)
            7  -> mView.context.getString(R.string.number_1_pos)
            8  -> mView.context.getString(R.string.number_2_pos)
            9  -> mView.context.getString(R.string.number_3_pos)
            10  -> mView.context.getString(R.string.number_4_pos)
            11  -> mView.context.getString(R.string.number_5_pos)
            255 -> mView.context.getString(R.string.unknown)
            0 -> mView.context.getString(R.string.error)
            else -> mView.context.getString(R.string.NA)
        }
        value.text = valueStr
        // This check runs after the label lookup, so a disabled row always reads NA, even with an
        // error or a valid value.
        if (enabled)
        {
            value.isClickable = true
            // The callback carries no value, so the receiver has to know the current setting from
            // its own state.
            value.setOnClickListener {
                mListener.onLoadAdjustmentChanged()
            }
        }
        else {
            value.isClickable = false
            value.text = mView.context.getString(R.string.NA)
        }
    }

    /**
     * The stroke width is in pixels, as Paint uses it, and the alpha is out of 255.
     */
    companion object {
        private const val STROKE_WIDTH = 10f
        private const val BORDER_ALPHA = 100
    }
}
