/*
 * Success and error callbacks for DeleteSampleRidingLogUseCase, with no data.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

interface  DeleteSampleRidingLogUseCaseListener {
    fun onSuccessDeleteDefaultRidingLog()
    fun onErrorDeleteDefaultRidingLog()
}
