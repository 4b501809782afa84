/*
 * Wraps a scanned RxAndroidBle device with its signal strength as text, and reads its name and MAC
 * address from that device.
 */
package com.tordevo.kawasaki.rideology.data.entities.ble_connection

import com.polidea.rxandroidble2.RxBleDevice

class BLEDeviceEntity (
        private var device: RxBleDevice,
        val rssi: String
) {


    init {
        println("BLEDevice init")
    }


    val name: String?
        get() = this.device.name

    val address: String
        get() = this.device.macAddress
}
