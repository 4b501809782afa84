/*
 * Callbacks for identifying the sample riding log: its ID, or a failure.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

interface IdentifySampleRidingLogUseCaseListener {
    fun onSuccessIdentifySampleRidinLog(sampleRidingLogID: Int)
    fun onFailIdentifySampleRidingLog()
}
