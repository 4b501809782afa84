/*
 * Callback pair for the header list lookup; each run of that use case calls exactly one of these.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface

interface GetListOfRidingLogHeaderUseCaseListener {
    fun onRidingLogHeadersFound(headers : ArrayList<RidingLogHeaderInterface>)
    fun onRidingLogHeadersNotFound()
}
