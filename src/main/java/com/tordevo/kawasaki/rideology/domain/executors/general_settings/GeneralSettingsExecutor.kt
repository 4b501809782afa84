package com.tordevo.kawasaki.rideology.domain.executors.general_settings

import android.util.Log
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The single shared pool for general settings interactors. The constructor is private, so the only
 * way to get it is through instance.
 */
class GeneralSettingsExecutor private constructor() : AbstractExecutor() {

    private val mThreadPool: ThreadPoolExecutor = ThreadPoolExecutor(CORE_POOL_SIZE,
        MAX_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT,
        WORK_QUEUE)

    override fun execute(interactor: AbstractInteractor) {
        Log.i(TAG, "execute: " + interactor.className())
        // onFinished runs on the same pool thread after run returns. A throw from run is logged,
        // and onFinished still runs.
        mThreadPool.submit(Runnable { runThenFinish(interactor, TAG) })
    }

    companion object {

        private const val TAG = "GeneralSettingsExecutor"

        private const val CORE_POOL_SIZE = 3
        private const val MAX_POOL_SIZE = 5
        private const val KEEP_ALIVE_TIME: Long = 120
        private val TIME_UNIT: TimeUnit = TimeUnit.SECONDS
        private var WORK_QUEUE: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()

        // Must come after TIME_UNIT and WORK_QUEUE, which the constructor uses
        private val mInstance: GeneralSettingsExecutor = GeneralSettingsExecutor()

        @get:JvmName("instance")
        val instance: GeneralSettingsExecutor
            get() = mInstance
        fun getInstance() = mInstance
    }

}
