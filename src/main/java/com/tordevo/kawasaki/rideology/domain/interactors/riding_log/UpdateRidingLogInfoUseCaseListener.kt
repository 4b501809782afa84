/*
 * Outcome callbacks for saving riding-log info. Neither carries any data back.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

interface UpdateRidingLogInfoUseCaseListener {

    fun onUpdateRidingLogInfoSuccess()
    fun onUpdateRidingLogInfoFails()

}
