/*
 * Callbacks for GetGeneralSettingsDbUseCase: found receives the non-null stored settings, and not
 * found covers a null lookup.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.general_settings

import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface

interface GetGeneralSettingsDbUseCaseListener {
    fun onGeneralSettingsFound(settings: GeneralSettingsInterface)
    fun onGeneralSettingsNotFound()
}
