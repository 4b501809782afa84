/*
 * Passes every repository call straight to the BLEManager singleton, logging most of them. Device
 * and connection state live in BLEManager, so all callers of this object share them.
 */
package com.tordevo.kawasaki.rideology.data.repositories.ble_connection

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.BLEManagerRepository

import io.reactivex.Observable
import io.reactivex.Single

object BLEManagerDataRepository: BLEManagerRepository {

    private const val TAG: String = "BLEManagerDataRepo"

    override fun setup() {
        Log.i(TAG, "init")
        BLEManager.setup()
    }

    override fun adapterIsDisabled(): Boolean? {
        Log.i(TAG, "init")
        return BLEManager.adapterIsDisabled()
    }


    override fun getBLEStatusSupport(): Boolean? {
        Log.i(TAG, "getBLEStatusSupport")
        return BLEManager.getBLEStatusSupport()
    }

    override fun getPairedDevices(): List<BLEDevice> {
        Log.i(TAG, "getPairedDevices")
        return BLEManager.getPairedDevices()
    }

    override fun startScanning(seconds: Long): Observable<BLEDevice> {
        Log.i(TAG, "startScanning")
        return BLEManager.startScanning(seconds)
    }


    /**
     * Reads the device currently held by BLEManager, which can be null.
     */
    override fun getDevice(): BLEDevice? {
        return BLEManager.device.get()
    }

    override fun connect(address: String): Single<Boolean> {
        return BLEManager.connect(address)
    }

    override fun reconnect(): Single<Boolean> {
        Log.i(TAG, "reconnect")
        return BLEManager.reconnect()
    }

    /**
     * The JVM name is needed because this getter's default name, getConnectionState, would clash
     * with the method below.
     */
    @get:JvmName("connectionState") val connectionState get() = getConnectionState()
    override fun getConnectionState(): BLEConnectionState {
        // BLEManager.state holds a state from the start, so the !! does not throw.
        return BLEManager.state.get()!!
    }

    /**
     * share() gives all subscribers one reference-counted upstream subscription, dropped after the
     * last disposes. It replays nothing to late subscribers.
     */
    override fun observeConnectionState(): Observable<BLEConnectionState> {
        return BLEManager.state.asObservable().share()
    }
}
