/*
 * Receives switch changes and header taps from the sync row.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

interface DateClockSyncViewHolderListener {

    fun onDateClockSyncSwitchChanged(active : Boolean)
    fun onDateClockSyncExpandCollapseClicked()
}
