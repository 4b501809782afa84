/*
 * Pairs the BLE device with the phone as the first step of connecting, and completes only once the
 * device is bonded. On subscribe it sets BLEManager.state to BONDING. A device that is already
 * bonded completes at once, after being stored as BLEManager.btDevice and passed to
 * connectANCSService. Otherwise a BroadcastReceiver for ACTION_BOND_STATE_CHANGED is registered,
 * its unregistration is tied to the emitter, and createBond starts pairing. The receiver then
 * completes on BONDED, waits on BONDING, retries once on a user-initiated BONDING to NONE drop,
 * and errors on anything else.
 */
package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.util.Log
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.disposables.Disposables

/**
 * Bonds the device on subscribe and completes once it is bonded.
 * @param rxDevice as an instance of [RxBleDevice].
 */
internal class BondDeviceOnSubscribe(private val rxDevice: RxBleDevice) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {

        // Registration and unregistration both go through this one application context, since
        // Android requires unregisterReceiver on the same context that registered the receiver.
        val context: Context = RideologyApp.instance.applicationContext

        BLEManager.state.set(BLEConnectionState.BONDING)

        Log.i("BLEManager", "bondState: " + rxDevice.bluetoothDevice.bondState)

        // Only a device that is not yet bonded needs the receiver; a bonded one takes the shortcut
        // in the else branch.
        if (rxDevice.bluetoothDevice.bondState != BluetoothDevice.BOND_BONDED) {
            val bondingReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val action = intent.action!!

                    Log.i("BLEManager","BroadcastReceiver clickConnectByUser= "+BLEManager.clickConnectByUser)

                    if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                        val device =
                            intent.getParcelableExtra<Parcelable>(BluetoothDevice.EXTRA_DEVICE)!! as BluetoothDevice
                        // The broadcast is system-wide, so events for other devices return early
                        // and leave the completable pending.
                        if (device.address != rxDevice.bluetoothDevice.address) return
                        // Missing extras default to BluetoothDevice.ERROR, so the NONE/BONDING
                        // checks below cannot match by accident.
                        val previousBondState = intent.getIntExtra(
                            BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                            BluetoothDevice.ERROR
                        )
                        val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)

                        when {
                            // Success is judged by the device's live bond state, not by the
                            // EXTRA_BOND_STATE value read above.
                            device.bondState == BluetoothDevice.BOND_BONDED -> {
                                BLEManager.state.set(BLEConnectionState.BONDED)
                                BLEManager.btDevice = rxDevice.bluetoothDevice
                                BLEManager.connectANCSService(BLEManager.btDevice)
                                emitter.onComplete()
                            }
                            // Example: the first BONDING to NONE drop with clickConnectByUser true
                            // calls createBond again and keeps the completable pending.
                            bondState == BluetoothDevice.BOND_NONE &&
                                    previousBondState == BluetoothDevice.BOND_BONDING
                                    && BLEManager.clickConnectByUser -> {
                                Log.i("BLEManager","rxDevice.bluetoothDevice.createBond clickConnectByUser= "+BLEManager.clickConnectByUser)
                                BLEManager.clickConnectByUser=false
                                rxDevice.bluetoothDevice.createBond()}

                            // Intermediate BONDING events are ignored, so the completable stays
                            // pending until a later broadcast.
                            bondState == BluetoothDevice.BOND_BONDING -> {}

                            else -> {Log.i("BLEManager", "Unpaired => CANCEL BY USER")
                                // Any other failure clears clickConnectByUser and ends the
                                // completable with an error. So a second failure is not retried.
                                BLEManager.clickConnectByUser=false
                                emitter.onError(IllegalStateException("Bonding failed"))}
                        }
                    }
                }
            }
            // The disposable is set before registering, so completion, error or disposal of the
            // subscriber each unregister the receiver.
            emitter.setDisposable(Disposables.fromAction { context.unregisterReceiver(bondingReceiver) })
            context.registerReceiver(
                bondingReceiver,
                IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            )
            // Bonding starts only after the receiver is registered, so the first state-change
            // broadcast cannot be missed.
            rxDevice.bluetoothDevice.createBond()
        } else {
            // These are the same steps as the BONDED branch of the receiver, so both paths leave
            // BLEManager in the same state.
            BLEManager.state.set(BLEConnectionState.BONDED)
            BLEManager.btDevice = rxDevice.bluetoothDevice
            BLEManager.connectANCSService(BLEManager.btDevice)
            emitter.onComplete()
        }
    }
}
