/*
 * Binds one RecyclerView row that shows a KTRC level as text. bind picks colours, icon opacity,
 * border and click wiring from the enabled, read-only, error and modified flags, and
 * getKTRCStringValue turns the resulting integer into a label string. Rain mode and errors rewrite
 * the integer before the lookup, so the text shown can differ from the value passed in. Taps on
 * the value text go to the VehicleSettingsKTRCViewHolderListener given at construction. Each bind
 * resets the background and listener it uses, so a recycled holder does not keep an earlier row's
 * look.
 */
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

class VehicleSettingsKTRCViewHolder(view: View, listener: VehicleSettingsKTRCViewHolderListener) : RecyclerView.ViewHolder(view) {

    /**
     * Holds the same View as view below. Both are set in init and used interchangeably for
     * contexts and backgrounds.
     */
    private val mView : View

    private var view: View

    private val mListener : VehicleSettingsKTRCViewHolderListener

    var label: TextView = view.findViewById(R.id.labelText)

    var value: TextView = view.findViewById(R.id.valueText)

    var icon: ImageView = view.findViewById(R.id.imageView)

    var baseLayout : ConstraintLayout  = view.findViewById(R.id.baseLayout)

    var ktrcView : ConstraintLayout  = view.findViewById(R.id.KTRCView)

    init {
        this.view = view
        mView= this.view
        mListener = listener
    }

    /**
     * modelId is only logged and passed to getKTRCStringValue, which does not read it.
     */
    fun bind(modelId: Int?, ktrcValueIn: Int, enabled:Boolean, readOnly: Boolean, hasError: Boolean, wasModified: Boolean, rainMode: Int){
        var ktrcValue = ktrcValueIn
        Log.i("KTRC", "ModelId= " + modelId + " Enabled: " + enabled + " KtrcValue= " + ktrcValue)

        // Rain mode 2 replaces any level with 11, the rain label. For example, ktrcValueIn 5 with
        // rainMode 2 shows the rain string unless an error follows.
        if (rainMode == 2) {
            ktrcValue = 11
        }

        when{
            enabled -> {
                label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorTextWhite))
                icon.imageAlpha = ALPHA_ENABLED
                mView.background = null
                when{
                    hasError -> {
                        baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
                        ktrcView.setBackgroundColor(Color.TRANSPARENT)
                        value.setTextColor(ContextCompat.getColor(this.view.context, R.color.khiRed))
                        // This also overrides the rain substitution: with hasError, the text is
                        // always the error string from entry 0, whatever ktrcValueIn or rainMode
                        // were.
                        ktrcValue = 0 // Invalid case
                    }
                    !hasError -> {
                        value.setTextColor(ContextCompat.getColor(this.view.context, R.color.colorAccent))
                        baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorPrimaryDark))
                        ktrcView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorWhite2Percent))
                        if(wasModified) {
                            val rect = ShapeDrawable(RectShape())
                            rect.paint.color = ContextCompat.getColor(mView.context, R.color.colorGreen) //change border color here
                            rect.paint.alpha = BORDER_ALPHA
                            rect.paint.strokeWidth = STROKE_WIDTH
                            rect.paint.style = Paint.Style.STROKE
                            mView.background = rect
                        }
                    }
                }
                value.text = getKTRCStringValue(ktrcValue, modelId) //get stringValue
                // The listener is set only when the row is editable. The else branch removes a
                // listener left by an earlier bind of this recycled holder.
                if (!readOnly) {
                    value.setOnClickListener {
                        mListener.onKTRCChanged()
                    }
                }else{
                    if (value.hasOnClickListeners()){
                        value.setOnClickListener(null)
                    }
                }
            }
            // Disabled rows ignore ktrcValue entirely and show either the error string or the NA
            // string, with no tap handling.
            !enabled -> {
                value.setOnClickListener(null)
                mView.background = null
                when{
                    hasError -> {
                        baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.khiRed8Percent))
                        ktrcView.setBackgroundColor(Color.TRANSPARENT)
                        value.setTextColor(ContextCompat.getColor(this.view.context, R.color.khiRed))
                        label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorTextWhite))
                        icon.imageAlpha = ALPHA_ENABLED
                        value.text =  this.view.context.getString(R.string.error)
                    }
                    !hasError ->{
                        baseLayout.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorPrimaryDark))
                        ktrcView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorWhite2Percent))
                        value.setTextColor(ContextCompat.getColor(mView.context, R.color.colorGreen25Percent))
                        label.setTextColor(ContextCompat.getColor(mView.context, R.color.colorWhite25Percent))
                        // 63 of 255 leaves the icon at about a quarter opacity to mark the row as
                        // unavailable.
                        icon.imageAlpha = ALPHA_DISABLED
                        value.text =  this.view.context.getString(R.string.NA)
                    }
                }
            }
        }
    }

    /**
     * Maps 0 to error, 1 to off, 2 through 10 to opt_1 through opt_9, 11 to rain and 255 to
     * unknown. Any other value, such as 12 or a negative number, gives an empty string and blanks
     * the value text.
     */
    private fun getKTRCStringValue(i: Int, modelId:Int?): String {

            return when (i){
                0 -> {  this.view.context.getString(R.string.error)    }
                1 -> {  this.view.context.getString(R.string.off)      }
                2 -> {  this.view.context.getString(R.string.opt_1)     }
                3 -> {  this.view.context.getString(R.string.opt_2)    }
                4 -> {  this.view.context.getString(R.string.opt_3)    }
                5 -> {  this.view.context.getString(R.string.opt_4)    }
                6 -> {  this.view.context.getString(R.string.opt_5)      }
                7 -> {  this.view.context.getString(R.string.opt_6)    }
                8 -> {  this.view.context.getString(R.string.opt_7)     }
                9 -> {  this.view.context.getString(R.string.opt_8)   }
                10 -> {  this.view.context.getString(R.string.opt_9)     }
                11 -> {  this.view.context.getString(R.string.rain)     }
                255 -> {  this.view.context.getString(R.string.unknown)     }
                else -> { "" }
            }
    }

    companion object{
        private const val ALPHA_ENABLED = 255
        private const val ALPHA_DISABLED = 63
        private const val STROKE_WIDTH = 10.0F
        private const val BORDER_ALPHA = 100
    }
}
