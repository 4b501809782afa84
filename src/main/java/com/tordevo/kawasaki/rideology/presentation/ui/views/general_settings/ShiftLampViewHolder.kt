/*
 * Shows the shift lamp setting from one integer mode, either as an off switch or as a numeric
 * text. bind stores the mode, bindTextValue sets the text and its visibility, and bindSwitch sets
 * the switch, so exactly one of the two is visible. Tapping the text, or turning the switch on in
 * mode 1, asks the listener for a change.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R

class ShiftLampViewHolder(view: View, private val mListener: ShiftLampViewHolderListener) : RecyclerView.ViewHolder(view) {
    private val mSwitch: SwitchCompat = view.findViewById(R.id.switch1)
    private val mTextValue: TextView = view.findViewById(R.id.textView2)
    private var mShiftMode = 0xFF

    /**
     * mShiftMode is assigned first because both helpers and the switch listener read it.
     */
    fun bind(shiftMode: Int) {
        mShiftMode = shiftMode
        bindTextValue()
        bindSwitch()
    }

    private fun bindTextValue() {
        // Modes 2 to 46 step by 250 from 3000, so mode m shows 3000 + (m − 2) × 250; for example,
        // mode 10 shows 5000. Mode 1 shows OFF, and any other value shows ---.
        mTextValue.text = when (mShiftMode) {
            1 -> "OFF"
            2 -> "3000"
            3 -> "3250"
            4 -> "3500"
            5 -> "3750"
            6 -> "4000"
            7 -> "4250"
            8 -> "4500"
            9 -> "4750"
            10 -> "5000"
            11 -> "5250"
            12 -> "5500"
            13 -> "5750"
            14 -> "6000"
            15 -> "6250"
            16 -> "6500"
            17 -> "6750"
            18 -> "7000"
            19 -> "7250"
            20 -> "7500"
            21 -> "7750"
            22 -> "8000"
            23 -> "8250"
            24 -> "8500"
            25 -> "8750"
            26 -> "9000"
            27 -> "9250"
            28 -> "9500"
            29 -> "9750"
            30 -> "10000"
            31 -> "10250"
            32 -> "10500"
            33 -> "10750"
            34 -> "11000"
            35 -> "11250"
            36 -> "11500"
            37 -> "11750"
            38 -> "12000"
            39 -> "12250"
            40 -> "12500"
            41 -> "12750"
            42 -> "13000"
            43 -> "13250"
            44 -> "13500"
            45 -> "13750"
            46 -> "14000"
            else -> "---"
        }

        mTextValue.visibility =  if (mShiftMode == 1)  View.INVISIBLE else View.VISIBLE

        mTextValue.setOnClickListener {
            mListener.onOnShiftLampChangeRequest()
        }
    }

    private fun bindSwitch() {
        // On a rebind from mode 1 to mode 5, this sets isChecked to true while the old listener is
        // still attached, but mShiftMode is already 5, so no request fires.
        mSwitch.isChecked = mShiftMode != 1
        // the switch is only shown while the shift lamp is off
        mSwitch.visibility = if (mShiftMode == 1)  View.VISIBLE else View.INVISIBLE

        mSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (mShiftMode == 1 && isChecked){
                mListener.onOnShiftLampChangeRequest()
            }
        }
    }
}
