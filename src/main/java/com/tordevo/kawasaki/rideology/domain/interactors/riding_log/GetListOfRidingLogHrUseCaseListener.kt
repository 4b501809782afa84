/*
 * Receives the result of the Hr lookup: either the non-null list or a bare not-found signal.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHrInterface

interface GetListOfRidingLogHrUseCaseListener
{
    fun onRidingLogHrFound(list: ArrayList<RidingLogHrInterface>)
    fun onRidingLogHrNotFound()
}
