/*
 * Runs each submitted interactor on one process-wide pool of worker threads, reached through the
 * companion's single instance. execute logs the interactor and hands it to runThenFinish on a pool
 * thread, so callers return at once and results arrive on that thread.
 */
package com.tordevo.kawasaki.rideology.domain.executors.main

import android.util.Log
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class MainExecutor private constructor() : AbstractExecutor() {

    private val mThreadPool: ThreadPoolExecutor = ThreadPoolExecutor(CORE_POOL_SIZE,
        MAX_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT,
        WORK_QUEUE)

    override fun execute(interactor: AbstractInteractor) {
        Log.i(TAG, "execute: " + interactor.className())
        // A throw from run is logged, and onFinished still runs.
        mThreadPool.submit(Runnable { runThenFinish(interactor, TAG) })
    }

    companion object {

        private const val TAG = "MainExecutor"

        private const val CORE_POOL_SIZE = 9
        private const val MAX_POOL_SIZE = 15
        private const val KEEP_ALIVE_TIME: Long = 120
        private val TIME_UNIT: TimeUnit = TimeUnit.SECONDS
        private var WORK_QUEUE: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()

        // Must come after TIME_UNIT and WORK_QUEUE, which the constructor uses
        private val mInstance: MainExecutor = MainExecutor()

        /**
         * The JvmName keeps this getter from compiling to getInstance(), which would clash with
         * the function below; Java callers can use instance() or getInstance().
         */
        @get:JvmName("instance")
        val instance: MainExecutor
            get() = mInstance
        fun getInstance() = mInstance
    }
}
