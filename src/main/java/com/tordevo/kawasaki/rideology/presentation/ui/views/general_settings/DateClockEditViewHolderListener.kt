/*
 * Receives requests to change the date format or clock format.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

interface DateClockEditViewHolderListener {
    fun onDateFormatChangeRequest()
    fun onClockFormatChangeRequest()
}
