/*
 * Enables notifications on the main data-source characteristic over BLEManager.rxBLEConnection. It
 * completes once setup is done and then passes every notification to
 * DataSourceCharacteristicManager. Unlike the HR step, an error whose message starts with
 * "Disconnected" also tears down the connection.
 */
package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.domain.ServiceConstants
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

/**
 * Subscribes to the data source notifications and completes once they are set up.
 */
internal object SubscribeToDataSourceOnSubscribe : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        BLEManager.rxBLEConnection.setupNotification(ServiceConstants.BLE_KHICAN_CHAR_DATA_SOURCE_UUID)
            .doOnNext {
                BLEManager.state.set(BLEConnectionState.DATA_SOURCE_SUBSCRIBED)
                emitter.onComplete()
            }
            .flatMap { it }
            .subscribe(
                {
                    DataSourceCharacteristicManager.buildMessageDataSource(it)
                },
                { throwable ->
                    emitter.onError(throwable)
                    Log.e("BLEManager", "Data Source: ", throwable)
                    // Only a message beginning with "Disconnected" triggers disconnectFromDevice.
                    // A null message becomes "null" through toString, so it never matches.
                    if (throwable.message.toString().startsWith("Disconnected")) {
                        Log.d("BLEManager","Disconnection is detected Error msg = ${throwable.message} cause = ${throwable.cause}")
                        BLEManager.disconnectFromDevice()
                    }
                }
            )
    }
}
