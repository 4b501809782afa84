/*
 * Renders one switch row for the KEBC setting in a RecyclerView list and passes taps on to a
 * listener. The adapter calls bind with the raw value and flags. bind sets the switch position and
 * turns click handling on or off. It then picks either an error look or a normal look, and adds a
 * green outline to the normal look when the value was edited. The listener is fixed at
 * construction, and each click reaches it with no arguments, so the listener must read any new
 * state itself.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

class VehicleSettingsKEBCViewHolder(view: View, listener: VehicleSettingsKEBCViewHolderListener): RecyclerView.ViewHolder(view) {
    companion object{
        private const val BORDER_ALPHA = 100
        private const val STROKE_WIDTH = 10f
    }

    private var mListener: VehicleSettingsKEBCViewHolderListener

    init{
        mListener = listener
    }

    var label: TextView = view.findViewById<TextView>(R.id.labelText)!!
    var switch: SwitchCompat = view.findViewById<SwitchCompat>(R.id.switch1)!!
    var image: ImageView = view.findViewById<ImageView>(R.id.imageView)!!
    var errorText: TextView = view.findViewById<TextView>(R.id.errorText)!!

    var mView: View = view
    /**
     * This is captured once at construction so that each bind can put back the layout's own
     * background before deciding whether to replace it with the outline; without it, a recycled
     * row would keep an outline from an earlier item.
     */
    private val mDefaultBackground = view.background

    var baseLayout: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.baseLayout)!!
    var kebcView: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.KEBCView)!!

    fun bind(kebcValue: Int, readOnly: Boolean, enabled: Boolean, hasError: Boolean, wasModified: Boolean){
        // update switch's position
        val kebcWasOn = kebcValue == 2 || kebcValue == 3
        // The switch is checked only for raw values 2 and 3; any other value, such as 0 or 1,
        // leaves it unchecked.
        switch.isChecked = kebcWasOn

        // item is clickable?
        if (enabled && !readOnly){
            // set event listener
            switch.isClickable = true
            errorText.isClickable = true

            switch.setOnClickListener {
                mListener.onKEBCChanged()
            }

            errorText.setOnClickListener {
                mListener.onKEBCErrorClicked()
            }

        } else {
            // disable clicks
            switch.isClickable = false
            // Listeners set by an earlier enabled bind stay attached, and turning off clickability
            // is what stops taps from reaching them.
            errorText.isClickable = false

        }

        mView.background = mDefaultBackground
        if (hasError){
            // check if item has error
            baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
            // INVISIBLE keeps the switch's space in the layout, so the error text takes its place
            // without shifting the row.
            switch.visibility = View.INVISIBLE
            errorText.visibility = View.VISIBLE
        } else {
            // reset error
            baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorPrimaryDark))
            kebcView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorWhite2Percent))

            switch.visibility = View.VISIBLE
            errorText.visibility = View.INVISIBLE

            // item was edited?
            if (wasModified){
                // set border
                val shape = ShapeDrawable()
                // The outline is drawn only for an edited row without an error; an edited row with
                // an error shows the red background instead.
                shape.shape = RectShape()
                shape.paint.color = ContextCompat.getColor(mView.context, R.color.colorGreen)
                shape.paint.alpha = BORDER_ALPHA
                // The STROKE style paints only the rectangle's edge, 10 px wide, at an alpha of
                // 100 out of 255.
                shape.paint.strokeWidth = STROKE_WIDTH
                shape.paint.style = Paint.Style.STROKE

                // set border as background
                mView.background = shape
            }
        }

    }
}
