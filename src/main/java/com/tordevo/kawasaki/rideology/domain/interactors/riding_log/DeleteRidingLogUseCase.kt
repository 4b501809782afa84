/*
 * Deletes one riding-log header, identified by vehicle model and header ID, through
 * RidingLogRepository and reports back to a listener. On success the same model and header ID are
 * passed back, so the listener can tell which entry went. On failure the error callback carries no
 * details.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class DeleteRidingLogUseCase(model: VehicleModel, headerID: Int, listener: DeleteRidingLogUseCaseListener, executor: AbstractExecutor) :
        AbstractInteractor(executor) {

    companion object {
        private val TAG = "DeleteRidingLogUseCase"
    }

    private val mModel: VehicleModel = model
    private val mHeaderID: Int = headerID
    private val mListener: DeleteRidingLogUseCaseListener = listener

    override fun className(): String {
        return DeleteRidingLogUseCase::class.java.simpleName
    }

    override fun run() {
        // Logs the model's modelID, not the whole model, alongside the header ID.
        Log.i(TAG, "run mModel= " + mModel.modelID + ",mHeaderID=" + mHeaderID)

        val deleted = RidingLogRepository.deleteRidingLogHeaderFor(mModel, mHeaderID)

        if (deleted) {
            mListener.onDeleteRidingLogCompleteFor(mModel, mHeaderID)
        } else {
            mListener.onDeleteRidingLogDeletedFails()
        }
    }
}
