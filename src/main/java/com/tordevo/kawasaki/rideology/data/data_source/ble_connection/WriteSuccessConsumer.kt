package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log
import io.reactivex.functions.Consumer
import java.util.Arrays

/**
 * Consumer of the written bytes.
 */
internal object WriteSuccessConsumer : Consumer<ByteArray> {

    /**
     *  Logs the bytes of a successful write.
     */
    @Throws(Exception::class)
    override fun accept(bytes: ByteArray?) {
        // Arrays.toString prints "null" for a null array, so a null value is logged and does not
        // throw.
        Log.d("BLEManager", "onSuccess: " + Arrays.toString(bytes))
    }
}
