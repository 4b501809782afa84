/*
 * Discovers the GATT services on BLEManager.rxBLEConnection and completes only if the service with
 * ServiceConstants.BLE_KHICAN_SERVICE_UUID is present. It depends on the connect step having set
 * rxBLEConnection first. On the way, the state moves from SERVICES_DISCOVERING to
 * SERVICES_DISCOVERED.
 */
package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.domain.ServiceConstants
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.polidea.rxandroidble2.RxBleDeviceServices
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * Discovers the services on subscribe and completes once the KHICAN service is found.
 */
internal object DiscoverServicesOnSubscribe : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {

        BLEManager.state.set(BLEConnectionState.SERVICES_DISCOVERING)

        Log.e("BLEManager", "discoverServices emitter: $emitter")
        val discoverService: Single<RxBleDeviceServices> = BLEManager.rxBLEConnection.discoverServices()
        // This blocks the subscribing thread for three seconds; the discovery Single is cold and
        // starts only when subscribed below.
        TimeUnit.SECONDS.sleep(3)

        discoverService
            .flatMap {
                // In RxAndroidBle, getService errors when the UUID is absent, so a device without
                // this service fails the completable.
                it.getService(ServiceConstants.BLE_KHICAN_SERVICE_UUID)
            }
            .subscribe({
                        BLEManager.state.set(BLEConnectionState.SERVICES_DISCOVERED)
                        emitter.onComplete() },
                { t: Throwable ->
                    emitter.onError(t)
                    Log.e("BLEManager", "Discover services error: ", t)
                })
    }
}
