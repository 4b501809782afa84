/*
 * Callbacks through which the copy use case reports success, with the copied model, or failure.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface CopyVehicleSettingsFileUseCaseListener {
        fun onSuccessVehicleSettingsFileCopy(model: VehicleModel)
        fun onErrorVehicleSettingsFileCopy()
}
