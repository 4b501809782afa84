/*
 * Callback contract for saving general settings; on success it passes back the settings and
 * vehicle model, either of which may be null.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.general_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface

interface UpdateGeneralSettingsDbUseCaseListener {
    fun onGeneralSettingsNotSavedInDB()
    fun onGeneralSettingsSavedInDb(setting: GeneralSettingsInterface?, model: VehicleModel?)
}
