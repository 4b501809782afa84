/*
 * Wraps RxBleClient.scanBleDevices as an observable of BLEDevice that runs for a fixed number of
 * seconds. Each scan result is forwarded as a BLEDevice with its RSSI and isConnected set to
 * false. When the timer fires, the inner scan ends and the outer stream completes. setDisposable
 * ties the inner scan to the outer subscription, so disposing the outer subscription stops the
 * scan.
 */
package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.TimeUnit

/**
 * Scans on subscribe and emits each device found.
 * @param scanSettings that specifies the scan settings.
 * @param scanFilter that specifies the scan filter.
 * @param seconds that specifies the scan duration.
 */
internal class ScanOnSubscribe(private val scanSettings: ScanSettings,
                               private val scanFilter: ScanFilter,
                               private val seconds: Long) : ObservableOnSubscribe<BLEDevice> {
    override fun subscribe(emitter: ObservableEmitter<BLEDevice>) {
        try{
            // takeUntil ends the scan when the timer fires. Example: with seconds = 10, the scan
            // stops after 10 s and onComplete is forwarded.
            emitter.setDisposable(BLEManager.rxBLEClient.scanBleDevices(scanSettings, scanFilter)
                .takeUntil(Observable.timer(seconds, TimeUnit.SECONDS))
                .doOnDispose { Log.e("BLEManager", "Scan disposed") }
                .subscribe(
                    {
                        Log.i("BLEManager", "Device found: " + it.bleDevice.name + " with Mac Address -> " + it.bleDevice.macAddress)
                        // Devices that advertise no name are reported as "No name".
                        emitter.onNext(BLEDevice(name = it.bleDevice.name?: "No name", address = it.bleDevice.macAddress, rssi = it.rssi, false))
                    },
                    { th ->
                        emitter.onError(th)
                    },
                    {
                        emitter.onComplete()
                    }
                ))

        } catch(e:Exception){
            // An exception thrown while starting the scan is only printed; the observable then
            // neither emits nor terminates.
            e.printStackTrace()
        }
    }

}
