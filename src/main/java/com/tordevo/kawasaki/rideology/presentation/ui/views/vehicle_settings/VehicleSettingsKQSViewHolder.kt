/*
 * Binds one RecyclerView row for a KQS on/off setting. bind turns an integer value, the read-only
 * and enabled flags, and the error and modified states into the switch state, click wiring,
 * visibility and backgrounds. Taps go to the VehicleSettingsKQSViewHolderListener given at
 * construction, and the holder keeps no setting state of its own. Holders are recycled, so each
 * bind sets every visual property it touches again, starting from the background captured at
 * construction.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.graphics.Color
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

class VehicleSettingsKQSViewHolder(view: View, listener: VehicleSettingsKQSViewHolderListener) : RecyclerView.ViewHolder(view) {

    val mView : View

    private var mListener : VehicleSettingsKQSViewHolderListener

    var label: TextView = view.findViewById(R.id.labelText)

    var switch: SwitchCompat = view.findViewById(R.id.switch1)

    var image: ImageView = view.findViewById(R.id.imageView)

    var errorText : TextView = view.findViewById(R.id.errorText)

    var baseLayout : ConstraintLayout  = view.findViewById(R.id.baseLayout)

    var kqsView : ConstraintLayout  = view.findViewById(R.id.KQSView)

    /**
     * Captured once at construction so that each bind can remove a green border that an earlier
     * bind of this recycled holder put on.
     */
    private val mDefaultBackground = view.background

    init {
        mView = view
        mListener = listener
    }

    fun bind(kqsValue: Int,readOnly: Boolean, enabled: Boolean, hasError: Boolean, wasModified: Boolean){

        // The switch is checked only for value 2, and any other value, such as 0 or 1, shows it
        // off.
        switch.isChecked = (kqsValue == 2)

        when{
            // Read-only takes priority over enabled: enabled = true with readOnly = true still
            // lands here, and this branch sets no listener.
            !enabled || readOnly ->{
                switch.isClickable = false
                errorText.isClickable = false
            }
            enabled->{
                switch.isClickable = true
                errorText.isClickable = false

                switch.setOnClickListener{
                    mListener.onKQSChanged()
                }

                // Setting a click listener makes errorText clickable again, so the false above no
                // longer holds after this call and error taps reach onKQSErrorClicked.
                errorText.setOnClickListener{
                    mListener.onKQSErrorClicked()
                }
            }
        }

        // Reset before the state branches, so only the modified, error-free case ends with a
        // border.
        mView.background = mDefaultBackground
        when{
            hasError ->{
                baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
                kqsView.setBackgroundColor(Color.TRANSPARENT)
                // INVISIBLE rather than GONE keeps the switch's space in the layout, so swapping
                // it with errorText does not shift the row.
                switch.visibility = View.INVISIBLE
                errorText.visibility = View.VISIBLE
            }
            !hasError->{
                switch.visibility = View.VISIBLE
                errorText.visibility = View.INVISIBLE
                baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorPrimaryDark))
                kqsView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorWhite2Percent))
                if (wasModified){
                    val rect = ShapeDrawable(RectShape())
                    rect.paint.color = ContextCompat.getColor(mView.context, R.color.colorGreen) //change border color here
                    // Alpha 100 of 255 draws the green outline at roughly 40% opacity.
                    rect.paint.alpha = BORDER_ALPHA
                    rect.paint.strokeWidth = STROKE_WIDTH
                    rect.paint.style = Paint.Style.STROKE
                    mView.background = rect
                }
            }
        }
    }

    companion object{
        private const val STROKE_WIDTH = 10.0F
        private const val BORDER_ALPHA = 100
    }
}
