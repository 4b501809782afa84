package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

/**
 * Simple Listener for the response of class [GetBestGasMileageUseCase]
 */
interface GetBestGasMileageUseCaseListener {

    /**
     * Neither callback carries a value. They report the outcome only.
     */
    fun onBestGasMileageFound()

    fun onBestGasMileageNotFound()
}
