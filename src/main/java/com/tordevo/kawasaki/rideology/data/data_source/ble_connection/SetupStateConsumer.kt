/*
 * Keeps BLEManager in step with the Bluetooth adapter state reported by RxBleClient. When
 * Bluetooth turns off, it sets isBluetoothOff, resets reconnectCounter, marks any current device
 * as disconnected and sets the state to BLUETOOTH_OFF. When the client becomes READY again, that
 * off state is turned into DISCONNECTED once. Other client states are only logged.
 */
package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.polidea.rxandroidble2.RxBleClient
import io.reactivex.functions.Consumer

/**
 * Consumer of the bluetooth client state.
 */
internal object SetupStateConsumer : Consumer<RxBleClient.State> {

    /**
     *  Updates the connection state after the bluetooth client state changed.
     */
    @Throws(Exception::class)
    override fun accept(state: RxBleClient.State) {
        Log.i("BLEManager", "State changed: $state")
        when(state){
            RxBleClient.State.READY -> {
                Log.i("BLEManager", "READY: " +
                        "this.state.get() = ${BLEManager.state.get() as BLEConnectionState} " +
                        "reconnectCounter= ${BLEManager.reconnectCounter} " +
                        "isBluetoothOff=${BLEManager.isBluetoothOff}")

                // Example: Bluetooth is turned off and back on while the state is BLUETOOTH_OFF,
                // so the flag is cleared and the state becomes DISCONNECTED. A READY without an
                // earlier off event, or while CONNECTED, changes nothing.
                if ((BLEManager.state.get() as BLEConnectionState) != BLEConnectionState.CONNECTED  && BLEManager.isBluetoothOff) {
                    BLEManager.isBluetoothOff = false
                    BLEManager.state.set(BLEConnectionState.DISCONNECTED)
                }
            }
            RxBleClient.State.BLUETOOTH_NOT_ENABLED -> {
                Log.i("BLEManager", "BLUETOOTH_NOT_ENABLED: ${state.name} " +
                        "reconnectCounter= ${BLEManager.reconnectCounter}")
                BLEManager.isBluetoothOff = true
                BLEManager.reconnectCounter = 0
                // The device may be null if none was ever connected, in which case only the flags
                // and state change.
                BLEManager.device.get()?.apply {
                    isConnected = false
                }
                BLEManager.state.set(BLEConnectionState.BLUETOOTH_OFF)
            }
            else -> {
                Log.i("BLEManager", "BLEClientStateChanged: ${state.name}")
            }
        }
    }
}
