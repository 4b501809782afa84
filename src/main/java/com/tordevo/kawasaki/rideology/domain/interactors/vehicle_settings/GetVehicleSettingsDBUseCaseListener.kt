/*
 * Result callbacks for the settings list lookup; the found case carries the full list and the
 * selected position.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

import java.util.ArrayList

interface GetVehicleSettingsDBUseCaseListener {
    fun onVehicleSettingsNotFound()
    fun onVehicleSettingsFound(settings: ArrayList<VehicleSettingsInterface>, selectedPos: Int)
}
