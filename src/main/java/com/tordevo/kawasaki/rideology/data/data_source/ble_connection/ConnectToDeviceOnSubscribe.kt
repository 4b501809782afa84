package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

/**
 * Establishes the connection on subscribe and completes once it is available.
 * @param rxDevice as an instance of [RxBleDevice].
 */
internal class ConnectToDeviceOnSubscribe(private  val rxDevice: RxBleDevice) : CompletableOnSubscribe{

    /**
     * Completes on the first connection. The connection lasts as long as this subscription.
     */
    override fun subscribe(emitter: CompletableEmitter) {

        Log.e("BLEManager","connectToDevice emitter: $emitter")

        // false makes a direct connection attempt instead of waiting for the device to come in
        // range.
        BLEManager.connectionDisposable = rxDevice.establishConnection(false) //<-- autoConnect flag
            .subscribe(
                { connection ->
                    BLEManager.rxBLEConnection = connection
                    // The connection is stored before completing, so the following steps can use
                    // it.
                    emitter.onComplete()
                },
                { throwable -> emitter.tryOnError(throwable) }
            )
    }
}
