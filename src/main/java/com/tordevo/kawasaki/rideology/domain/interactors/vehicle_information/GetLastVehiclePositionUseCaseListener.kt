package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

/**
 * Simple Listener for the response of class [GetLastVehiclePositionUseCase]
 */
interface GetLastVehiclePositionUseCaseListener {

    /**
     * Latitude and longitude arrive as the repository pair's first and second values.
     */
    fun onLastVehiclePositionFound(latitude: Double, longitude: Double)

    fun onLastVehiclePositionNotFound()
}
