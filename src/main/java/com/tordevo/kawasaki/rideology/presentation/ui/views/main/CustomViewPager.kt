/*
 * A ViewPager whose swiping can be switched off. Paging starts on. While it is off, the pager
 * neither intercepts nor handles touches.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.main

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrSet: AttributeSet) : ViewPager(context, attrSet) {

    private var mIsPaging = true

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (mIsPaging) {
            super.onTouchEvent(ev)
        } else false
    }

    /**
     * Returning false leaves the touch to child views instead of starting a page drag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mIsPaging && super.onInterceptTouchEvent(ev)
    }

    fun enablePaging() {
        mIsPaging = true
    }

    fun disablePaging() {
        mIsPaging = false
    }

}
