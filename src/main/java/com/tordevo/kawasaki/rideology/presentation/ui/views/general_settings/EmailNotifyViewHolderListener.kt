/*
 * Callback through which EmailNotifyViewHolder reports the switch's new checked state.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

interface EmailNotifyViewHolderListener {
    fun onEmailNotifyChange(enable: Boolean)
}
