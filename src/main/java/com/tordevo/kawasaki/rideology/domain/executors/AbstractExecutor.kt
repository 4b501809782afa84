package com.tordevo.kawasaki.rideology.domain.executors

import android.util.Log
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

    /**
     * Runs the interactor, then calls its onFinished. A throw from run is logged under the tag, and
     * onFinished still runs.
     */
    protected fun runThenFinish(interactor: AbstractInteractor, tag: String) {
        try {
            interactor.run()
        } catch (e: Exception) {
            Log.e(tag, "run failed: " + interactor.className(), e)
        } finally {
            interactor.onFinished()
        }
    }
}
