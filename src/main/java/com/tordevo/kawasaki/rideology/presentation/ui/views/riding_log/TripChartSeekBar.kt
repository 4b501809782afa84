/*
 * Seek bar that keeps its thumb drawable and reports an x position from the thumb bounds plus the
 * view's x.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.riding_log

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatSeekBar

class TripChartSeekBar(context: Context, attrSet: AttributeSet) : AppCompatSeekBar(context, attrSet) {
    companion object {
        private const val TAG = "TripChartView"
    }

    init {
        Log.i(TAG, "init")
    }



    private lateinit var theThumb : Drawable


    override fun setThumb(thumb: Drawable?) {
        Log.i (TAG, "setThumb: idValid= " + (thumb != null))
        super.setThumb(thumb)
        // Null thumbs are not stored, so the last non-null thumb is kept.
        thumb?.let {
            theThumb = thumb
        }
    }

    /**
     * Throws until a non-null thumb has been set, because theThumb is lateinit. Thumb bounds
     * 20..60 with view x 100 give 40 + 100 + 20 = 160.
     */
    fun getThumbXPosition() : Int{
        val thumbRelativeX =  theThumb.bounds.right - theThumb.bounds.left
        val thumbAbsX = x.toInt() + thumbRelativeX
         return thumbAbsX + theThumb.bounds.left
    }

}
