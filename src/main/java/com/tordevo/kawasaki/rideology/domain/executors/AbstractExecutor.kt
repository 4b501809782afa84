package com.tordevo.kawasaki.rideology.domain.executors

import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

/**
 * Executor interface for [AbstractInteractor].
 *
 * Executors define HOW a given AbstractInteractor will execute its work.
 */
abstract class AbstractExecutor {

    /**
     * Method that performs an actual execution of a given [AbstractInteractor].
     *
     * @param interactor
     * The AbstractInteractor to run.
     */
    abstract fun execute(interactor: AbstractInteractor)
}
