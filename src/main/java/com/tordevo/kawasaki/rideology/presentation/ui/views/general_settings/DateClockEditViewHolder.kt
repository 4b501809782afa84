/*
 * Shows the current date and clock formats as text and turns a tap on either row into a change
 * request for the listener. bind stores both codes and then refreshes each row. The holder changes
 * no setting itself and keeps no state beyond the two codes.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tordevo.kawasaki.rideology.R

class DateClockEditViewHolder(view: View, listener: DateClockEditViewHolderListener) : RecyclerView.ViewHolder(view) {

    private val mListener = listener

    // 255 marks a format that is not known yet
    private var mDateFormat = 255
    private var mClockFormat = 255

    private val valueDate : TextView = view.findViewById(R.id.valueDate)
    private val valueClock : TextView = view.findViewById(R.id.valueClock)
    private val dateFormatContainer : ConstraintLayout = view.findViewById(R.id.dateFormatContainer)
    private val clockFormatContainer : ConstraintLayout = view.findViewById(R.id.clockFormatContainer)

    fun bind(dateFormat: Int, clockFormat: Int) {
        mDateFormat = dateFormat
        mClockFormat = clockFormat
        bindDateFormat()
        bindClockFormat()
    }

    private fun bindDateFormat() {
        dateFormatContainer.setOnClickListener { mListener.onDateFormatChangeRequest() }
        // Codes 0 to 2 select the field order; any other value, such as 3 or the 255 default,
        // shows "---".
        val stringFormat = when(mDateFormat) {
            0 -> "YYYY/MM/DD"
            1 -> "DD/MM/YYYY"
            2 -> "MM/DD/YYYY"
            else -> "---"
        }
        valueDate.text = stringFormat
    }

    private fun bindClockFormat() {

        clockFormatContainer.setOnClickListener { mListener.onClockFormatChangeRequest() }

        // Only 0 and 1 map to a format; any other code, including 255, shows "---".
        val stringFormat = when(mClockFormat) {
            0 -> "12h"
            1 -> "24h"
            else -> "---"
        }
        valueClock.text = stringFormat
    }

}
