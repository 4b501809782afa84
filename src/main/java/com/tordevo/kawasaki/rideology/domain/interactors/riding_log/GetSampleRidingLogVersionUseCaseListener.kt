/*
 * Callbacks for the version lookup: the version and ID on success, nothing on failure.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

interface GetSampleRidingLogVersionUseCaseListener {
    fun onSuccessGetSampleRidingLogVersion(sampleRidingLogVersion: Int, sampleRidingLogID: Int)
    fun onFailGetSampleRidingLogVersion()
}
