/*
 * Callbacks for UpdateGeneralSettingsBleUseCase: a timeout without confirmation, a vehicle not
 * stopped, no BLE connection, and confirmation, which sends both the confirmed and the
 * succeeded-message callbacks.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.general_settings

import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface

interface UpdateGeneralSettingsBleUseCaseListener {
    fun onUpdateGeneralSettingsTimeOut()
    fun onChangeGeneralSettingsSucceededMessage()
    fun onNoConnectionForUpdate()
    fun onChangeGeneralSettingsConfirmed(settings: GeneralSettingsInterface)
    fun onBikeIsNotStopped()
}
