package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.ServiceIndicatorInterface

/**
 * Simple Listener for the response of class [GetServiceIndicatorUseCase]
 */
interface GetServiceIndicatorUseCaseListener {

    /**
     * Only called with a non-null indicator. A null lookup goes to onServiceIndicatorNotFound
     * instead.
     */
    fun onServiceIndicatorFound(serviceIndicatorInterface: ServiceIndicatorInterface)

    fun onServiceIndicatorNotFound()
}
