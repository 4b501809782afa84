/*
 * Receives the info list for a header, or a not-found signal when the repository returned null.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInfoInterface

interface GetListOfRidingLogInfoUseCaseListener {
    fun onRidingLogFound(list : ArrayList<RidingLogInfoInterface>)
    fun onRidingLogNotFound()
}
