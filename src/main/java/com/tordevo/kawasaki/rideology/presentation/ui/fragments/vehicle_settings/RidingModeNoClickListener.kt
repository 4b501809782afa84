/*
 * On the confirm dialog's no button, closes that dialog and sends no riding mode update.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.view.View

internal class RidingModeNoClickListener(private val listener: RidingModeCancelListener) : View.OnClickListener {
    override fun onClick(view: View?) {
        this.listener.confirmDialog.dismiss()
    }
}
