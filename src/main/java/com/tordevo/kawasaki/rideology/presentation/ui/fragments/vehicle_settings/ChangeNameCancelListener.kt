/*
 * Logs the cancellation under the vehicle settings tag and then dismisses the alert dialog it was
 * given when the cancel view is clicked.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.app.AlertDialog
import android.util.Log
import android.view.View

internal class ChangeNameCancelListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        Log.e("VehicleSettingsFragment", "showChangeNameDialog : Canceled")
        alertDialog.dismiss()
    }
}
