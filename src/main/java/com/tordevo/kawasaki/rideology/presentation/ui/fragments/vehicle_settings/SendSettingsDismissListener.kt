/*
 * Closes the supplied alert dialog when the clicked view fires, and does nothing else.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.app.AlertDialog
import android.view.View

internal class SendSettingsDismissListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        this.alertDialog.dismiss()
    }
}
