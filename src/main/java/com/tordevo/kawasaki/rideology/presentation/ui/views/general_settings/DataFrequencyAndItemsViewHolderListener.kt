/*
 * Receives taps on the frequency row and the logging-items header.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

interface DataFrequencyAndItemsViewHolderListener {
    fun onFrequencyChangeRequest()
    fun onExpandRiddingLogChanged()
}
