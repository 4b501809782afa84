package com.tordevo.kawasaki.rideology.domain.executors.riding_log

import android.util.Log
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class RidingLogExecutor private constructor() : AbstractExecutor() {

    private val mThreadPool: ThreadPoolExecutor = ThreadPoolExecutor(CORE_POOL_SIZE,
        MAX_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT,
        WORK_QUEUE)

    override fun execute(interactor: AbstractInteractor) {
        Log.i(TAG, "execute: " + interactor.className())
        // A throw from run is logged, and onFinished still runs after it, on the pool thread
        // rather than the UI thread.
        mThreadPool.submit(Runnable { runThenFinish(interactor, TAG) })
    }

    companion object {

        private const val TAG = "RidingLogExecutor"

        private const val CORE_POOL_SIZE = 3
        private const val MAX_POOL_SIZE = 5
        private const val KEEP_ALIVE_TIME: Long = 120
        private val TIME_UNIT: TimeUnit = TimeUnit.SECONDS
        /**
         * Unbounded, so execute never blocks or is rejected while the pool runs. Queued
         * interactors start in FIFO order once one of the three core threads is free.
         */
        private var WORK_QUEUE: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()

        // Must come after TIME_UNIT and WORK_QUEUE, which the constructor uses
        private val mInstance: RidingLogExecutor = RidingLogExecutor()

        @get:JvmName("instance")
        val instance: RidingLogExecutor
            get() = mInstance
        fun getInstance() = mInstance
    }

}
