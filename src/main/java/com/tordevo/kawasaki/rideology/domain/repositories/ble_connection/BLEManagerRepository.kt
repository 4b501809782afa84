/*
 * Declares the Bluetooth Low Energy operations a repository offers: support and adapter checks,
 * device lookup, timed scanning, connecting by address, and connection-state streams through
 * RxJava.
 */
package com.tordevo.kawasaki.rideology.domain.repositories.ble_connection

import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import io.reactivex.Observable
import io.reactivex.Single

interface BLEManagerRepository {
    /**
     * Nullable Boolean lets an implementation answer null, which is distinct from true or false.
     */
    fun getBLEStatusSupport(): Boolean?
    fun getDevice(): BLEDevice?
    fun getConnectionState(): BLEConnectionState
    fun getPairedDevices(): List<BLEDevice>
    fun adapterIsDisabled(): Boolean?
    fun observeConnectionState(): Observable<BLEConnectionState>
    fun setup()
    fun startScanning(seconds: Long): Observable<BLEDevice>
    fun connect(address: String): Single<Boolean>
    fun reconnect(): Single<Boolean>
}
