/*
 * Success and error callbacks for DeleteDefaultRidingLogTemplateUseCase; neither callback carries
 * data.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

interface  DeleteDefaultRidingLogTemplateUseCaseListener {
    fun onSuccessDeletedDefaultRidingLogTemplate()
    fun onErrorDeleteDefaultRidingLogTemplate()
}
