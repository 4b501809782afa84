/*
 * Deletes the settings record with a given id for one model and closes the gap in positions that
 * it leaves. run() maps every record by position, finds the deleted record's position, and moves
 * each later record down by one. It then resets the last selected file to position 0, writes the
 * new positions, and deletes the record. Success is reported only when both the delete and the
 * position update succeed.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class DeleteVehicleSettingsFileUseCase(
    id: Int,
    private val mListener: DeleteVehicleSettingsFileUseCaseListener,
    private val mModel: VehicleModel,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {

    companion object {
        private const val TAG = "DeleteVehicleSettFileUC"
    }

    /**
     * The id of the record to delete, copied from the constructor argument.
     */
    private val mId: Int = id

    override fun run() {
        Log.i(TAG, "run Deleted ID: ${this.mId}")
        // The selection after a delete is always position 0, whichever record was removed.
        val newSelectedPosition = 0
        val files = HashMap<Int, VehicleSettingsInterface>()
        val newPositions = HashMap<Int, Int>()

        val filesArray = VehicleSettingsRepository.getVehicleSettingsFor(mModel)!!
        var selectedPositionTemp = -1
        // Builds a map from position to record. A record with a duplicate position overwrites the
        // earlier one. selectedPositionTemp stays -1 when no record has mId.
        for (vs in filesArray) {
            files[vs.getSettingPosition()!!] = vs
            if (vs.getID() == mId) {
                selectedPositionTemp = vs.getSettingPosition()!!
            }
        }
        // This assumes positions run from 0 to size-1 without gaps. For example, with positions 0
        // to 3 and the record at 1 deleted, the record at 2 moves to 1 and the record at 3 moves
        // to 2. An id that is not found gives the empty range 0 until 0. A missing position in the
        // range makes the !! throw.
        for (i in selectedPositionTemp + 1 until (if (selectedPositionTemp >= 0) files.size else 0)) {
            Log.i(TAG, "i: $i, files.get(i).getID()!!")
            newPositions[files[i]?.getID()!!] = i - 1
        }
        Log.i(TAG, "NewSelected Position: $newSelectedPosition, newPositions: $newPositions")
        // The selection is reset before the update and the delete, and is not undone if either
        // step fails.
        VehicleSettingsRepository.setLastVehicleSettingsFileSelected(
            newSelectedPosition, mModel
        )
        // Update positions before delete the element
        var isSuccessUpdate = true
        // The position update is skipped when the deleted record was last or was not found, and
        // that case counts as success.
        if (newPositions.size > 0) {
            isSuccessUpdate = VehicleSettingsRepository.updateVehicleSettingsPositions(
                mModel, newPositions
            )
        }
        // deleteVehicleSettings is evaluated first, so the delete runs even when the position
        // update has already failed.
        if (VehicleSettingsRepository.deleteVehicleSettings(mId, mModel) && isSuccessUpdate) {
            mListener.onSuccessDeleteVehicleSettingsFile(mId, mModel)
        } else {
            mListener.onErrorDeleteVehicleSettingsFile(mModel)
        }
    }

    override fun className() = "DeleteVehicleSettingsFileUseCase"
}
