/*
 * Callbacks through which GetGeneralSettingsBleUseCase reports a stored result, a timeout or
 * failed save, or no connection.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.general_settings

interface GetGeneralSettingsBleUseCaseListener {
    fun onGeneralSettingsReceivedAndStored()
    fun onGeneralSettingsNotReceived()
    fun onNoConnectionAvailableForRequest()
}
