/*
 * Renames one stored vehicle settings file, identified by model and header ID, through
 * VehicleSettingsRepository and reports the outcome. The constructor only copies its arguments
 * into fields. run makes one repository call, and its boolean result picks one of the two listener
 * callbacks.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class RenameVehicleSettingsFileUseCase(newName: String,
                                       model: VehicleModel,
                                       headerID: Int,
                                       listener: RenameVehicleSettingsFileUseCaseListener,
                                       executor: AbstractExecutor):
        AbstractInteractor(executor) {

    companion object {
        private const val TAG = "RenameVehicleSett_UC"
    }

    private val mModel = model
    private val mHeaderID = headerID
    private val mNewName = newName
    private val mListener = listener

    override fun className(): String {
        return TAG
    }

    override fun run() {
        Log.i(TAG, "run")

        // Update the header name for the selected file
        val flag =  VehicleSettingsRepository.renameVehicleSettingsFile(mModel, mHeaderID, mNewName)

        // On success the model, header ID and new name are echoed back, letting a listener match
        // the result to the file it asked about; on false no cause is passed.
        if (flag) {
            Log.i(TAG, "New name updated")
            mListener.onVehicleSettingsNameUpdatedFor(mModel, mHeaderID, mNewName)
        } else {
            Log.e(TAG, "Error: Check RidingLog Repository")
            mListener.onVehicleSettingsNameUpdatedFail()
        }
    }
}
