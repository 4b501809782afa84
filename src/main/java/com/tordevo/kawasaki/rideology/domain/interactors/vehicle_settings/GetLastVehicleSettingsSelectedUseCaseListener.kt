/*
 * Result callbacks for the last-selected lookup; the found case carries the stored position.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

interface GetLastVehicleSettingsSelectedUseCaseListener {
    fun onLastVehicleSettingsSelectedNotFound()
    fun onLastVehicleSettingsSelectedFound(position: Int)
}
