/*
 * Names the states of a BLE connection, from bonding through service discovery to data
 * subscription, plus a Bluetooth-off state.
 */
package com.tordevo.kawasaki.rideology.domain.model.ble_connection

enum class BLEConnectionState(private val description: String) {
    BONDING("BONDING"),
    BONDED("BONDED"),
    CONNECTING("CONNECTING"),
    CONNECTED("CONNECTED"),
    DISCONNECTED("DISCONNECTED"),
    DISCONNECTING("DISCONNECTING"),
    BLUETOOTH_OFF("BLUETOOTH_OFF"),
    SERVICES_DISCOVERING("SERVICES_DISCOVERING"),
    SERVICES_DISCOVERED("SERVICES_DISCOVERED"),
    DATA_SOURCE_SUBSCRIBED("DATA_SOURCE_SUBSCRIBED"),
    DATA_SOURCE_HR_SUBSCRIBED("DATA_SOURCE_HR_SUBSCRIBED");

    /**
     * Wraps the stored label, so CONNECTED prints as "BleConnectionState { CONNECTED }" rather
     * than its bare name.
     */
    override fun toString(): String {
        return "BleConnectionState { $description }"
    }
}
