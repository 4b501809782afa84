/*
 * Receives the left and right lean magnitudes, or a not-found signal.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

interface GetMaxLeanAngleUseCaseListener {
    fun onMaxLeanAngleFound(left: Float, right: Float)
    fun onMaxLeanAngleNotFound()
}
