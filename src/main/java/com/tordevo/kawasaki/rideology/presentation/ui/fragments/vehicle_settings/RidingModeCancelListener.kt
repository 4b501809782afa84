/*
 * Acts when the riding mode picker is cancelled: a changed mode is either sent through the
 * fragment's presenter right away or held back for a confirm dialog whose yes and no buttons this
 * listener wires up.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.widget.Button
import kotlin.jvm.internal.Ref

/**
 * The fields that the yes and no listeners read are left public.
 */
internal class RidingModeCancelListener(
        val fragment: VehicleSettingsFragment,
        val selectedOption: Ref.IntRef,
        private val ridingMode: Int,
        private val buttonYes: Button?,
        val id: Int,
        val confirmDialog: AlertDialog,
        private val buttonNo: Button?
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        Log.i("VehicleSettingsFragment", "Riding Mode Confirmed = " + this.selectedOption.element)
        // With current mode 2, picking 2 sends nothing, picking 3 sends at once and picking 5
        // opens the dialog.
        if (this.selectedOption.element != this.ridingMode) {
            // Modes 4 to 7 are only sent after the user confirms them
            if (this.selectedOption.element == 4 || this.selectedOption.element == 5 || this.selectedOption.element == 6 || this.selectedOption.element == 7) {
                if (this.buttonYes != null) {
                    this.buttonYes.setOnClickListener(RidingModeYesClickListener(this))
                }
                if (this.buttonNo != null) {
                    this.buttonNo.setOnClickListener(RidingModeNoClickListener(this))
                }
                this.confirmDialog.show()
                return
            }
            // mPresenter must be set, or the !! throws.
            this.fragment.mPresenter!!.updateRiderMode(this.selectedOption.element.toString(), 1.toString(), this.id)
        }
    }
}
