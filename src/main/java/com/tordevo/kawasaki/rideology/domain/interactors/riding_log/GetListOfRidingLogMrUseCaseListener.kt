/*
 * Receives the Mr list for a header, or a not-found signal when the repository returned null.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogMrInterface

interface GetListOfRidingLogMrUseCaseListener {
    fun onRidingLogMrFound(list : ArrayList<RidingLogMrInterface>)
    fun onRidingLogMrNotFound()
}
