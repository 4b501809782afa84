/*
 * Callbacks for the running, finished and canceled changes of AbstractInteractor.
 */
package com.tordevo.kawasaki.rideology.domain.interactors

interface AbstractInteractorListener {
    fun onInteractorRunning()

    fun onInteractorFinished()

    fun onInteractorCanceled()
}
