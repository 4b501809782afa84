/*
 * Tracks the run state of a background job and reports each change to an optional listener. A
 * caller sets the listener, then calls execute, which marks the job running and hands the
 * interactor to the executor. cancel and onFinished clear the running flag and notify again.
 * Subclasses supply run and className.
 */
package com.tordevo.kawasaki.rideology.domain.interactors

import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor

/**
 * This class helps managing the various use cases and interactors
 */
abstract class AbstractInteractor(private var mExecutor: AbstractExecutor) {
    private var mIsCanceled: Boolean = false
    private var mIsRunning: Boolean = false
    private var mListener: AbstractInteractorListener? = null

    abstract fun run()

    abstract fun className(): String


    fun setListener(listener: AbstractInteractorListener) {
        mListener = listener
    }

    fun execute() {
        this.mIsRunning = true
        if (mListener != null)
            // The listener hears onInteractorRunning before the executor is handed the job.
            mListener!!.onInteractorRunning()
        mExecutor.execute(this)

    }

    fun cancel() {
        mIsCanceled = true
        mIsRunning = false

        if (mListener != null) {
            mListener!!.onInteractorCanceled()
        }

    }

    fun isRunning(): Boolean {
        return mIsRunning
    }

    fun onFinished() {
        this.mIsRunning = false
        this.mIsCanceled = false
        if (mListener != null) {
            mListener!!.onInteractorFinished()
        }
    }
}
