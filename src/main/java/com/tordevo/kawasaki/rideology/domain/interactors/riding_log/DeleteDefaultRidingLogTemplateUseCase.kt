/*
 * Deletes the default riding-log template through RidingLogRepository and maps the Boolean result
 * to one of two listener callbacks. Only that Boolean decides the outcome: true leads to
 * onSuccessDeletedDefaultRidingLogTemplate, and false, for any reason, leads to
 * onErrorDeleteDefaultRidingLogTemplate.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import android.util.Log
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class DeleteDefaultRidingLogTemplateUseCase(listener: DeleteDefaultRidingLogTemplateUseCaseListener, executor: AbstractExecutor) :
        AbstractInteractor(executor) {

    companion object {
        private val TAG = "DeleteDefaultRidingLTUC"
    }

    private val mListener: DeleteDefaultRidingLogTemplateUseCaseListener = listener

    override fun className(): String {
        return DeleteDefaultRidingLogTemplateUseCase::class.java.simpleName
    }

    override fun run() {
        Log.i(TAG, "Run DeleteDefaultRidingLogTemplateUseCase")

        //delete default riding log template if exists
        var deleted: Boolean = RidingLogRepository.deleteRidingLogRealmTemplate()

        if ( deleted) {
            // This is logged only on success, so it always prints true.
            Log.i(TAG, "Deleted: $deleted")
            mListener.onSuccessDeletedDefaultRidingLogTemplate()
        } else {
            mListener.onErrorDeleteDefaultRidingLogTemplate()
        }

    }
}
