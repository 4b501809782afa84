/*
 * Custom toolbar that inflates tool_bar_view into itself and shows a title plus left and right
 * action areas. Each constructor inflates first and then attaches the click handlers, so the child
 * views exist before any setter runs. A click on an action area goes to the single
 * ToolBarViewListener only while that side's enable flag is true. Setting a button or calling
 * enable turns the flag on. Disable turns it off and dims the area to 30% alpha. Icons are made
 * square using their layout height and tinted with a colour resource.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.main

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.tordevo.kawasaki.rideology.R

class ToolBarView : ConstraintLayout {

    companion object {
        private const val TAG = "ToolBarView"
    }

    /**
     * Both sides start disabled, so clicks are dropped until a button is set or enabled.
     */
    private var mLeftEnable: Boolean = false
    private var mRightEnable: Boolean = false

    /**
     * Only one listener is held; a later setListener replaces the earlier one.
     */
    private var mListener: ToolBarViewListener? = null

    constructor(context: Context) : super(context) {
        Log.i(TAG, "init")
        LayoutInflater.from(context).inflate(R.layout.tool_bar_view, this, true)
        initUserInterface()
    }

    constructor(context: Context, attrSet: AttributeSet) : super(context, attrSet) {
        Log.i(TAG, "init")
        LayoutInflater.from(context).inflate(R.layout.tool_bar_view, this, true)
        initUserInterface()
    }

    constructor(context: Context, attrSet: AttributeSet, defStyleAttr: Int) : super(context, attrSet, defStyleAttr) {
        Log.i(TAG, "init")
        LayoutInflater.from(context).inflate(R.layout.tool_bar_view, this, true)
        initUserInterface()
    }

    fun setListener(listener : ToolBarViewListener) {
        Log.i(TAG, "")
        mListener = listener
    }

    fun setTitle(title : String) {
        Log.i(TAG, "")
        findViewById<TextView>(R.id.titleText).text = title
    }

    /**
     * Resolves the colour with the passed context, not the view's own, unlike the icon tint.
     */
    fun setTitleColor(colorResId: Int, context: Context) {
        Log.i(TAG, "setTitleColor")
        findViewById<TextView>(R.id.titleText).setTextColor(ContextCompat.getColor(context, colorResId))
    }

    /**
     * The icon part takes the default white tint, then the text is set; both calls turn the left
     * flag on.
     */
    fun setLeftButton(icon : Int, leftText : String) {
        setLeftButton(icon)
        setLeftButton(leftText)
    }

    fun setLeftButton(leftText: String) {
        Log.i(TAG, "setLeftButton: text")
        mLeftEnable = true
        findViewById<TextView>(R.id.text_left).text = leftText
    }

    /**
     * colorResId defaults to white when the caller passes only an icon.
     */
    fun setLeftButton(@DrawableRes icon: Int, @ColorRes colorResId: Int = R.color.colorWhite) {
        Log.i(TAG, "setLeftButton: icon")
        mLeftEnable = true
        // Sets width equal to the current layout height so the icon is square, e.g. a height of 24
        // gives a width of 24.
        findViewById<ImageView>(R.id.icon_left).layoutParams.width = findViewById<ImageView>(R.id.icon_left).layoutParams.height
        findViewById<ImageView>(R.id.icon_left).setImageResource(icon)
        setColorFilter(findViewById(R.id.icon_left), colorResId)
    }

    fun disableLeftButton() {
        Log.i(TAG, "removeLeftButton")
        mLeftEnable = false
        // The dimming is only visual; it is the cleared flag that stops clicks from reaching the
        // listener.
        findViewById<ConstraintLayout>(R.id.action_left).alpha = 0.3f
    }

    fun enableLeftButton() {
        Log.i(TAG, "removeLeftButton")
        mLeftEnable = true
        findViewById<ConstraintLayout>(R.id.action_left).alpha = 1f
    }

    /**
     * Same as the left pair: tinted icon first, then text, and the right flag turned on.
     */
    fun setRightButton(icon : Int, rightText : String) {
        setRightButton(icon)
        setRightButton(rightText)
    }

    fun setRightButton(rightText: String) {
        Log.i(TAG, "setRightButton: text")
        mRightEnable = true
        findViewById<TextView>(R.id.text_right).text = rightText
    }

    fun setRightButton(@DrawableRes icon: Int, @ColorRes colorResId: Int = R.color.colorWhite) {
        Log.i(TAG, "setRightButton: icon")
        mRightEnable = true
        // Squares the right icon the same way as the left one.
        findViewById<ImageView>(R.id.icon_right).layoutParams.width = findViewById<ImageView>(R.id.icon_right).layoutParams.height
        findViewById<ImageView>(R.id.icon_right).setImageResource(icon)
        setColorFilter(findViewById(R.id.icon_right), colorResId)
    }

    fun disableRightButton() {
        Log.i(TAG, "removeRightButton")
        mRightEnable = false
        // As on the left, alpha only dims the area; the flag blocks the click.
        findViewById<ConstraintLayout>(R.id.action_right).alpha = 0.3f
    }

    fun enableRightButton() {
        Log.i(TAG, "removeRightButton")
        mRightEnable = true
        findViewById<ConstraintLayout>(R.id.action_right).alpha = 1f
    }

    private fun initUserInterface() {
        initLeftAction()
        initRightAction()
    }

    private fun initLeftAction() {
        // The handler checks the flag on each click, so later enable or disable calls take effect
        // without rewiring.
        findViewById<ConstraintLayout>(R.id.action_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mLeftEnable) {
                   if (mListener != null) {
                        mListener?.onLeftClicked()
                    }
                }
            }
        })
    }

    private fun initRightAction() {
        findViewById<ConstraintLayout>(R.id.action_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mRightEnable) {
                    if (mListener != null) {
                        mListener?.onRightClicked()
                    }
                }
            }
        })
    }

    /**
     * SRC_IN paints the drawable's visible pixels in the given colour and keeps its transparency,
     * so the icon's shape stays the same.
     */
    private fun setColorFilter(icon: ImageView, @ColorRes colorResId: Int) {
        val color = ContextCompat.getColor(context, colorResId)
        icon.drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

}
