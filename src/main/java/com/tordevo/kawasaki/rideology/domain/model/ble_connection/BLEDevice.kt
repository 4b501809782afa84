/*
 * Mutable holder for a BLE device's name, address, signal strength (rssi) and connection flag.
 */
package com.tordevo.kawasaki.rideology.domain.model.ble_connection

class BLEDevice(var name: String, var address: String, var rssi: Int, var isConnected: Boolean)
