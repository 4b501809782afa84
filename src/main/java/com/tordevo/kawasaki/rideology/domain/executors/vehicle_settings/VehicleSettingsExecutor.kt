/*
 * Queues vehicle-settings interactors onto a thread pool and runs each through runThenFinish on a
 * worker thread, so execute returns to the caller straight away. The companion builds one instance
 * at class initialisation, and callers reach it through instance or getInstance.
 */
package com.tordevo.kawasaki.rideology.domain.executors.vehicle_settings

import android.util.Log
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class VehicleSettingsExecutor : AbstractExecutor() {

    private val mThreadPool: ThreadPoolExecutor = ThreadPoolExecutor(CORE_POOL_SIZE,
                                                                     MAX_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT,
                                                                     WORK_QUEUE)

    /**
     * submit wraps the task in a Future that is discarded here, so anything escaping runThenFinish
     * stays in that Future rather than reaching the thread's uncaught-exception handler.
     */
    override fun execute(interactor: AbstractInteractor) {
        Log.i(TAG, "execute: " + interactor.className())
        // onFinished follows run on the worker thread, also when run throws.
        mThreadPool.submit(Runnable { runThenFinish(interactor, TAG) })
    }

    companion object {

        private val TAG = "VehicleSettingsExecutor"

        private val CORE_POOL_SIZE = 9
        private val MAX_POOL_SIZE = 15
        /**
         * Keep-alive only ends idle threads above the nine core threads, after 360 seconds.
         */
        private val KEEP_ALIVE_TIME: Long = 360
        private val TIME_UNIT: TimeUnit = TimeUnit.SECONDS
        private var WORK_QUEUE: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()

        // Must come after the pool settings, which the constructor uses
        private val mInstance: VehicleSettingsExecutor = VehicleSettingsExecutor()

        @get:JvmName("instance")
        val instance: VehicleSettingsExecutor
            get() = mInstance
        fun getInstance() = mInstance
    }

}
