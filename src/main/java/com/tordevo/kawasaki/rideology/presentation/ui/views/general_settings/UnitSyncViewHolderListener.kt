/*
 * Callbacks a sync row uses to report switch changes and expand/collapse taps.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

interface UnitSyncViewHolderListener {
    fun onUnitSyncSwitchChanged(active: Boolean)

    fun onExpandCollapseClicked()
}
