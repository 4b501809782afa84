/*
 * Callbacks for GetBestAndAvgMileageUseCase: the min, max and average values, or not found.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

interface  GetBestAndAvgMileageUseCaseListener {
    fun onBestAndAvgMileageFound(min: Float, max: Float, avg: Float)
    fun onBestAndAvgMileageNotFound()
}
