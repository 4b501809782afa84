/*
 * Removes a sample riding log in two steps through RidingLogRepository: first its header, then its
 * realm file, both under a fixed VehicleModel(0) and the given ID. The file step runs only after
 * the header step succeeds. A failure at either step reaches the same error callback, so the
 * listener cannot tell which step failed.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class DeleteSampleRidingLogUseCase(sampleRidingLogID : Int, listener: DeleteSampleRidingLogUseCaseListener, executor: AbstractExecutor) :
        AbstractInteractor(executor) {

    companion object {
        private val TAG = "DeleteDefaultRL_UC"
    }

    private val mListener: DeleteSampleRidingLogUseCaseListener = listener
    /**
     * Used as the header ID in both repository calls.
     */
    val sampleRidingLogID: Int = sampleRidingLogID

    override fun className(): String {
        return DeleteSampleRidingLogUseCase::class.java.simpleName
    }

    override fun run() {
        Log.i(TAG, "run")

        //delete the sample riding log header, then its realm file
        val model = VehicleModel(0)
        val deletedFileOfSampleRidingLogHeader = RidingLogRepository.deleteRidingLogHeaderFor(model,sampleRidingLogID)

        if (deletedFileOfSampleRidingLogHeader) {
            // If this step fails, the header is already gone while the file remains.
            val deletedSampleRidingLogFile = RidingLogRepository.deleteRidingLogRealmFile(model, sampleRidingLogID)
            if(deletedSampleRidingLogFile){
                mListener.onSuccessDeleteDefaultRidingLog()
            } else {
                mListener.onErrorDeleteDefaultRidingLog()
            }
        } else {
            mListener.onErrorDeleteDefaultRidingLog()
        }
    }
}
