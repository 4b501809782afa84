/*
 * Success and failure callbacks for saving the per-model settings-updated flag.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

interface SetSettingsUpdatedForModelSharedPrefUseCaseListener {

    fun onSettingsUpdateForModelSuccess()

    fun onSettingsUpdateForModelFailed()
}
