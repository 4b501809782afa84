/*
 * Callbacks through which ResetUserFieldsUseCase reports whether the reset succeeded.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

interface ResetUserFieldsUseCaseListener {

    fun onSucecessResetUserFields()

    fun onErrorResetUserFields()
}
