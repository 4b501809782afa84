package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import com.polidea.rxandroidble2.exceptions.BleException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer

/**
 * Consumer of RxJava errors.
 */
internal object SetupErrorConsumer : Consumer<Throwable> {

    /**
     *  Ignores undeliverable BLE errors and prints the stack trace of any other error.
     */
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        // BLE errors that arrive after their subscriber is gone are dropped without output.
        if (throwable is UndeliverableException && throwable.cause is BleException) {
            return
        }
        try {
            // The throw is caught at once, so every other error is only printed and never
            // propagates.
            throw throwable
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
