/*
 * Runs the whole connection sequence for one device and emits true once the link is ready. It
 * first subscribes to the device's connection-state stream and stores that subscription in
 * BLEManager.rxConnectionDisposable; for the life of the link, this keeps BLEManager's state,
 * device and stored custom name in step. It then chains bonding, connecting, service discovery and
 * the two data-source notification subscriptions, each starting only after the previous one
 * completes. On success it requests the vehicle model, publishes the device under its custom or
 * advertised name and saves the MAC address. Any failure disconnects and errors the Single.
 */
package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleModel
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Connects to the device on subscribe and emits true once the connection is set up.
 * @param rxDevice as an instance of [RxBleDevice].
 */
internal class ConnectOnSubscribe(private val rxDevice: RxBleDevice) : SingleOnSubscribe<Boolean> {

    override fun subscribe(emitter: SingleEmitter<Boolean>) {

        // The state listener is attached before the setup chain starts, so the CONNECTING and
        // CONNECTED transitions of this attempt are observed; distinctUntilChanged runs each
        // transition's side effects only once per change.
        BLEManager.rxConnectionDisposable = rxDevice.observeConnectionStateChanges()
            .distinctUntilChanged()
            .subscribe { state: RxBleConnection.RxBleConnectionState? ->
                if (state != null) {
                    when (state) {
                        RxBleConnection.RxBleConnectionState.CONNECTED -> {
                            // A successful connection resets the reconnect counter, so a later
                            // drop starts counting from zero.
                            BLEManager.reconnectCounter = 0
                             // A device that advertises no name is stored under its MAC address
                             // instead.
                             BLEManager.updateCustomDeviceName(
                                rxDevice.macAddress,
                                rxDevice.name ?: rxDevice.macAddress
                            )
                            BLEManager.saveMacAddress(rxDevice.macAddress)
                             // The device is published with rssi 0 and isConnected true as soon as
                             // the link is up, before the setup chain finishes.
                             BLEManager.device.set(
                                BLEDevice(
                                    rxDevice.name ?: rxDevice.macAddress,
                                    rxDevice.macAddress,
                                    0,
                                    true
                                 )
                             )
                             Log.d("BLEManager","Update device name to ${rxDevice.name} Address: ${rxDevice.macAddress}")
                             Log.d("BLEManager","Device is connected: ${BLEManager.device.get()!!.isConnected}")
                        }
                        RxBleConnection.RxBleConnectionState.CONNECTING -> {
                            BLEManager.state.set(BLEConnectionState.CONNECTING)
                        }
                        RxBleConnection.RxBleConnectionState.DISCONNECTING -> {
                            BLEManager.state.set(BLEConnectionState.DISCONNECTING)
                        }
                        RxBleConnection.RxBleConnectionState.DISCONNECTED -> {
                            // On disconnect the stored custom name is removed under the key
                            // "share_pref_customName-" plus the MAC address. ANCS is then stopped
                            // for BLEManager.btDevice, which the bonding step sets.
                            BLEManager.disconnectFromDevice()
                             /* Remove the custom name as soon as the device is disconnected */
                            val  keyName = String.format("%s-%s", "share_pref_customName", rxDevice.macAddress)
                            SharedPreferencesManager.delete(keyName)
                            BLEManager.disconnectANCSService(BLEManager.btDevice)
                        }
                    }
                }
            }

        // The order matters: discovery and the notification steps use BLEManager.rxBLEConnection,
        // which only the connect step sets.
        BLEManager.bondDevice(rxDevice) //Bond to the device
            .andThen(BLEManager.connectToDevice(rxDevice))
            .andThen(BLEManager.discoverServices())
            .andThen(BLEManager.subscribeToDataSource())
            .andThen(BLEManager.subscribeToDataSourceHR())
            .subscribe({
                // The vehicle model is requested only after every setup step has completed, so the
                // connection and both notifications already exist.
                ControlPointCharacteristicsManager.writePduRequestVehicleModel(PduRequestVehicleModel)

                 // A stored custom name takes precedence over the advertised name and replaces the
                 // BLEDevice published in the CONNECTED branch.
                 val customName = BLEManager.getCustomDeviceName(rxDevice.macAddress)
                 if(customName !=null) {
                     Log.i("BLEManager","setDevice: customName != null")
                     BLEManager.device.set(BLEDevice(customName, rxDevice.macAddress,0, true))
                 } else{
                     Log.i("BLEManager","setDevice: customName null")
                     BLEManager.device.set(BLEDevice(rxDevice.name ?: rxDevice.macAddress, rxDevice.macAddress,0, true))
                  }

                // The MAC address is persisted under "shared_pref_device" only after the full
                // sequence succeeds.
                SharedPreferencesManager.save("shared_pref_device", rxDevice.macAddress)
                Log.i("BLEManager","Device saved on shared Preferences: "+ rxDevice.macAddress)
                emitter.onSuccess(true)
            }, { throwable ->
                // A failed step closes the link and reaches the caller.
                BLEManager.disconnectFromDevice()
                // tryOnError drops the error without calling RxJavaPlugins.onError if the Single
                // was already disposed.
                emitter.tryOnError(throwable)
            })
     }
}
