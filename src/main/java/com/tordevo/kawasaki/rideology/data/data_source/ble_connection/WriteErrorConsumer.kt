package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log
import io.reactivex.functions.Consumer

/**
 * Consumer of write errors.
 */
internal object WriteErrorConsumer : Consumer<Throwable> {

    /**
     *  Logs the write error.
     */
    @Throws(Exception::class)
    override fun accept(throwable: Throwable?) {
        // Only logs; the write error goes no further.
        Log.e("BLEManager", "onError: ", throwable)
    }
}
