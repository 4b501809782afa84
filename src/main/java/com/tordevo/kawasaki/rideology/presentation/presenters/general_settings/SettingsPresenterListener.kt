package com.tordevo.kawasaki.rideology.presentation.presenters.general_settings

/**
 * Implemented by the view to show whichever settings tab SettingsPresenter selects.
 */
interface SettingsPresenterListener {
    fun onShowVehicleSettings()
    fun onShowGeneralSettings()
}
