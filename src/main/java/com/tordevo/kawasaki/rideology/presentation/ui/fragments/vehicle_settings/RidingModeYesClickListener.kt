/*
 * On the confirm dialog's yes button, sends the held riding mode through the fragment's presenter
 * with "2" as the second argument, then closes the dialog.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.view.View

internal class RidingModeYesClickListener(private val listener: RidingModeCancelListener) : View.OnClickListener {
    override fun onClick(view: View?) {
        this.listener.fragment.mPresenter!!.updateRiderMode(this.listener.selectedOption.element.toString(), 2.toString(), this.listener.id)
        this.listener.confirmDialog.dismiss()
    }
}
