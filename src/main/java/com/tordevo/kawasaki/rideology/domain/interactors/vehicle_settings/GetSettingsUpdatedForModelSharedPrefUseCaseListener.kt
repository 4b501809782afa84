/*
 * Single callback that receives the settings-updated flag together with the model it was read for.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface GetSettingsUpdatedForModelSharedPrefUseCaseListener {

    fun onGetSettingsUpdatedSuccess(settingsUpdated: Boolean, model: VehicleModel)
}
