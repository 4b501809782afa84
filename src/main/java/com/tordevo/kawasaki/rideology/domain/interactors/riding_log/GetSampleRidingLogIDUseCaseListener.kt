/*
 * Callbacks for the sample ID lookup: the found ID, or a failure with no value.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

interface GetSampleRidingLogIDUseCaseListener {
    fun onSuccessGetSampleRidingLogIDUseCase(id: Int)
    fun onFailGetSampleRidingLogIDUseCase()
}
