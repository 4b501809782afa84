/*
 * Enables notifications on the HR data-source characteristic over BLEManager.rxBLEConnection. It
 * completes once the notifications are set up, then keeps passing every notification to
 * DataSourceHRCharacteristicManager for as long as the stream lives.
 */
package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.domain.ServiceConstants
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceHRCharacteristicManager
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

/**
 * Subscribes to the data source HR notifications and completes once they are set up.
 */
internal object SubscribeToDataSourceHROnSubscribe : CompletableOnSubscribe {
    override fun subscribe(emitter: CompletableEmitter) {
        BLEManager.rxBLEConnection.setupNotification(ServiceConstants.BLE_KHICAN_CHAR_DATA_SOURCE_HR_UUID)
            .doOnNext {
                BLEManager.state.set(BLEConnectionState.DATA_SOURCE_HR_SUBSCRIBED)
                emitter.onComplete()
            }
            .flatMap { it }
            .subscribe(
                {
                    DataSourceHRCharacteristicManager.buildMessageDataSourceHR(it)
                },
                { throwable ->
                    emitter.onError(throwable)
                    Log.e("BLEManager", "Data Source HR: ", throwable)
                }
            )
    }
}
