/*
 * Binds a comment row in a RecyclerView: an EditText whose text is passed to
 * VehicleSettingsCommentsViewHolderListener.onCommentsChanged. Each bind fills the field and
 * installs three listeners. A done, search or Enter action saves the text, then hides the keyboard
 * and drops focus. A TextWatcher is gated on isFocusOnEditText, and a focus listener keeps that
 * flag current. A holder may be rebound when recycled, so bind replaces its previous watcher
 * rather than stacking another.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.vehicle_settings

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp

class VehicleSettingsCommentsViewHolder(view : View,  listener : VehicleSettingsCommentsViewHolderListener) : RecyclerView.ViewHolder(view) {
    private var mView : View = view
    private var mListener : VehicleSettingsCommentsViewHolderListener = listener

    var value : EditText = view.findViewById(R.id.valueEdit
    );
    val label : TextView  = mView.findViewById(jp.co.khi.mce.rideologytheapp.R.id.labelText)
    /**
     * Written by the focus listener from bind and read by the watcher, so edits made while the
     * field is unfocused are not reported.
     */
    var isFocusOnEditText = false
    var memoText = ""
    /**
     * Kept so the next bind can detach it. Without that, each rebind would add one more watcher
     * and a single edit would be reported once per bind.
     */
    private var textWatcher: TextWatcher? = null

    companion object {
        private const val BORDER_ALPHA = 150
        private const val STROKE_WIDTH = 10F
        private const val TAG = "VehicleSettingsComments"
    }

    fun bind(commentsValue: String) {

        value.setText ("$commentsValue")
        // Moves the cursor after the last character so typing continues the existing text.
        value.setSelection(value.getText().length)

        value.setOnEditorActionListener( object : TextView.OnEditorActionListener{
                override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // && binds tighter than ||, so the key event counts only when it is an Enter
                    // key-down.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    ) {

                        //save comments
                        mListener.onCommentsChanged(
                                value!!.text.toString()
                        )

                        //Hide virtual keyboard
                        val imm: InputMethodManager = RideologyApp.getInstance()
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view!!.windowToken, 0)


                        //take focus out of edittext
                        value.clearFocus();
                        // Returning true consumes the action; false leaves it to the default
                        // handling.
                        return true;
                    }
                    return false;
                }
            }
        );

        textWatcher?.let { value.removeTextChangedListener(it) }
        val watcher = object: TextWatcher {
            var change = false
            override fun afterTextChanged(s: Editable) {
                // Returns early without reporting when the field lacks focus or change is already
                // set.
                if (change || !isFocusOnEditText) {
                    change = true
                    return
                }else {
                    memoText = s.toString()
                    change = false
                    Log.i(
                        TAG,
                        "saving...... text=" + memoText + " focus =" + change + " isFocusOnEditText= " + isFocusOnEditText
                    )
                    mListener.onCommentsChanged(
                        memoText
                    )
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        }
        textWatcher = watcher
        value.addTextChangedListener(watcher)

        value.setOnFocusChangeListener (object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                isFocusOnEditText = hasFocus
            }
        })


        // Set on every bind so a recycled row always gets the same background.
        mView.setBackgroundColor(ContextCompat.getColor(mView.context, R.color.colorPrimaryDark));


    }


}
