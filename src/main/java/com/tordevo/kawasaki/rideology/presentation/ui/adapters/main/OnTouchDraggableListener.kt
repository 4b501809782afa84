/*
 * Turns touch events on a view into vertical drag positions reported through Callback. ACTION_DOWN
 * records where the finger and view start, each ACTION_MOVE converts the finger's screen Y into a
 * top and bottom position in the parent and reports it, clamped by limits from setLimits with a
 * spring resistance past the lower limit, and ACTION_UP reports whether the finger ended above or
 * below its start. The screen-to-parent conversion uses display and parent heights read once at
 * construction.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.main

import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import kotlin.math.abs

class OnTouchDraggableListener(windowsMng: WindowManager,
                               callback: Callback,
                               parentView: View) : View.OnTouchListener{
    companion object {
        private const val TAG = "DraggableListener"
    }

    private val cb: Callback
    private var ifpy = 0 // finger position
    private var mfpy = 0
    private var ifpyP = 0 // finger position Parent
    private var mfpyP = 0
    private var ivpyP1 = 0 // view Parent
    private var ivpyP2 = 0
    private var vH = 0 // View Height
    private var pH = 0 // Parent height
    private var sH = 0
    /**
     * Height difference between display and parent, subtracted from rawY to get finger positions
     * in parent coordinates.
     */
    private var tnsH = 0
    /**
     * Allowed range for the reported top position; both stay null until setLimits, and until then
     * moves are reported unclamped.
     */
    private var limitY1: Int? = null
    private var limitY2: Int? = null
    /**
     * Makes onSpringLimit fire at most once per gesture; reset in onUp.
     */
    private var springLimitTriggered = false
    private var spring = true
    private var autoPosition = false

    init{
       // A parent that has not been laid out yet reports height 0, which makes tnsH the whole
       // display height.
       pH = parentView.height
       sH = windowsMng.defaultDisplay.height
       tnsH = sH - pH
       cb = callback
       spring = true
    }
    override fun   onTouch(v: View?, event: MotionEvent?): Boolean {
        when(event?.action){

            MotionEvent.ACTION_DOWN -> onDown(v, event)
            MotionEvent.ACTION_MOVE -> onMove(v, event)
            MotionEvent.ACTION_UP -> onUp(v, event)
        }

        // Returning true consumes every event, which keeps the move and up events of the gesture
        // coming to this listener.
        return true
    }

    fun setLimits(y1: Int, y2: Int) {
        // Orders the pair so limitY1 is the smaller; equal values give a single allowed position.
        if(y1 < y2) {
            this.limitY1 = y1
            this.limitY2 = y2
        } else {
            this.limitY1 = y2
            this.limitY2 = y1
        }

    }

    private fun onDown(v: View?, event: MotionEvent?) {
        if(event != null) {
            if(v != null) {
                ifpyP = event.rawY.toInt() - tnsH
                mfpyP = ifpyP
                ifpy = event.y.toInt()
                ivpyP1 = v.y.toInt() // Initial view (y) position in the parent view
                vH = v.height
                ivpyP2 = v.y.toInt()
                ivpyP2 += v.height

                Log.i(TAG, "onDown:" +
                        "\nTOP NULL SPACE [HEIGHT]           = $tnsH" +
                        "\nINITIAL FINGER POSITION-Y [PARENT]= $ifpyP" +
                        "\nINITIAL FINGER POSITION-Y         = $ifpy" +
                        "\nINITIAL V POSITION-Y [1]          = $ivpyP1" +
                        "\nINITIAL V POSITION-Y [2]          = $ivpyP2" +
                        "\nVIEW [HEIGHT]                     = $vH")
            }
        }
    }

    private fun onMove(v: View?, event: MotionEvent?) {
        if(event != null) {
            if(v != null) {
                mfpyP = event.rawY.toInt() - tnsH   // Moving finger position in the parent view
                mfpy = event.y.toInt()              // Moving finger position

                // Example: tnsH 200, rawY 900, ifpy 40 and vH 100 give mfpyP 700, y1 760 and y2
                // 860; with limits 300..800 that is in range and reported as is.
                var y1 = mfpyP - ifpy + vH
                var y2 = y1 + v.height
                if((limitY1 != null) && (limitY2 != null)){

                    if(y1 in limitY1!!..limitY2!!){
                        cb.onDragMove(y1, y2)

                    } else if(spring &&(y1 < limitY1!!)){
                        val a1 = (limitY1!!.toFloat() - y1.toFloat())
                        val a2 = v.height.toFloat() * 3
                        // ps shrinks as the overshoot past limitY1 grows, reaching 0 at three view
                        // heights; at or beyond that nothing is reported and control falls through
                        // to the log.
                        val ps = (1 - abs((a1 / a2))) // potencia del spring, de 0 a 1
                        if(ps < 1 && ps > 0){
                            // Example: limitY1 300, height 100 and y1 240 give ps 0.8, a 48 and y1
                            // 252, reported via onDragMove; y1 120 gives ps 0.4, a 72 and y1 228,
                            // which fires onSpringLimit.
                            val a = (limitY1!!-y1) * ps
                            Log.i(TAG, "spring: a=$a ps= $ps")
                            y1 = limitY1!! - a.toInt()
                            y2 = y1 + v.height
                            if(ps > 0.5){
                                cb.onDragMove(y1, y2)
                            } else {
                                Log.i(TAG, "onSpringLimit")
                                // After the first trigger, further moves in this zone report
                                // nothing until onUp clears the flag, and the early return skips
                                // the log.
                                if(!springLimitTriggered) {
                                    cb.onSpringLimit()
                                    cb.onDragMove(y1, y2)
                                    springLimitTriggered = true
                                }
                                return
                            }

                        }
                    } else if(spring && (y1 > limitY2!!)) {
                    }

                } else {
                    cb.onDragMove(y1, y2)
                }

                Log.i(TAG, "onDown:" +
                        "\nTOP NULL SPACE [HEIGHT]           = $tnsH" +
                        "\nINITIAL FINGER POSITION-Y [PARENT]= $ifpyP" +
                        "\nMOVING FINGER POSITION-Y [PARENT] = $mfpyP" +
                        "\nINITIAL FINGER POSITION-Y         = $ifpy" +
                        "\nMOVING FINGER POSITION-Y          = $mfpy" +
                        "\nY [1]                             = $mfpy+$ifpy= $y1" +
                        "\nY [2]                             = $y1+${v.height}= $y2" +
                        "\nINITIAL V POSITION-Y [1]          = $ivpyP1" +
                        "\nVIEW [Y]                          = ${v.y}" +
                        "\nVIEW [HEIGHT]                     = $vH")
            }
        }
    }

    private fun onUp(v: View?, event: MotionEvent?) {
        if(event != null) {
            if(v != null) { // find the direction of position, positive UP, negative DOWN
                // delta uses the last move position, or the down position when there was no move.
                // Positive means the finger ended above its
                // start, and zero counts as below.
                val delta = (ifpyP - mfpyP) // initial position diff to moving final position
                // Example: down at 700 and last move at 620 give delta 80, reported by
                // onDragStopAbove with 80.
                if(delta <= 0){
                    cb.onDragStopBelow(0, 0, abs(delta))
                } else {
                    cb.onDragStopAbove(0, 0, abs(delta))
                }
            }
        }
        // Cleared even when the event or view is null, so the next gesture can trigger
        // onSpringLimit again.
        springLimitTriggered = false
    }

    interface Callback{
        fun onDragStart(y1: Int, y2: Int)
        fun onDragMove(y1: Int, y2: Int)
        fun onDragStopAbove(x: Int, y: Int, delta: Int)
        fun onDragStopBelow(x: Int, y: Int, delta: Int)
        fun onSpringLimit()
    }
}
