/*
 * Runs vehicle-information interactors asynchronously on one thread pool held by the companion
 * object. execute logs the interactor's class name and submits it to runThenFinish, so the caller
 * returns before run and onFinished happen on a pool thread. The pool is built from the companion
 * constants when the companion initialises mInstance.
 */
package com.tordevo.kawasaki.rideology.domain.executors.vehicle_information

import android.util.Log
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 *
 * 유저의 차량 정보 데이터를 관리하는 Executor 클래스
 *
 */
class VehicleInformationExecutor private constructor() : AbstractExecutor() {

    private val mThreadPool: ThreadPoolExecutor = ThreadPoolExecutor(CORE_POOL_SIZE,
        MAX_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT,
        WORK_QUEUE)

    override fun execute(interactor: AbstractInteractor) {
        Log.i(TAG, "execute: " + interactor.className())
        // A throw from run is logged, and onFinished still runs.
        mThreadPool.submit(Runnable { runThenFinish(interactor, TAG) })
    }

    companion object {

        private const val TAG = "VehicleInfoExecutor"

        private const val CORE_POOL_SIZE = 3
        private const val MAX_POOL_SIZE = 5
        private const val KEEP_ALIVE_TIME: Long = 120
        private val TIME_UNIT: TimeUnit = TimeUnit.SECONDS
        /**
         * Without a capacity argument the queue holds up to Int.MAX_VALUE tasks; once three core
         * threads exist, further interactors wait here in arrival order.
         */
        private var WORK_QUEUE: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()

        // Must come after TIME_UNIT and WORK_QUEUE, which the constructor uses
        private val mInstance: VehicleInformationExecutor = VehicleInformationExecutor()

        @get:JvmName("instance")
        val instance: VehicleInformationExecutor
            get() = mInstance
        fun getInstance() = mInstance
    }

}
