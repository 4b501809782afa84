/*
 * Receives the wheel speed max and average, or a signal that the header or the Hr data was
 * missing.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

interface GetMaxAndAvgSpeedWheelUseCaseListener {
    fun onMaxAndAvgSpeedWheelFound(max: Float, avg: Float)
    fun onMaxAndAvgSpeedWheelNotFound()
}
