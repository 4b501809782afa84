/*
 * Receives the new switch state when the user flips call notifications.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings

interface CallNotifyViewHolderListener {

    fun onCallNotifyChange(enable : Boolean)
}
