/*
 * Serves as the callback for the app's GATT server. It handles descriptor writes by finding the
 * server's own copy of the descriptor through its service, characteristic and descriptor UUIDs in
 * BLEManager.gattServer, storing the written value there, and answering BLEManager.btDevice. The
 * read, execute-write, characteristic-write, connection and service-added callbacks only log and
 * then defer to the base class.
 */
package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.util.Log

class ANCSServerCallback : BluetoothGattServerCallback() {
    companion object {
        private const val TAG = "ANCSServerCallback"
        /**
         * These two values are the only statuses this class passes to sendResponse.
         */
        private const val STATUS_OK = 0
        private const val STATUS_NOK = 6

    }

    /**
     * Looks up the service UUID and then the characteristic UUID on BLEManager.gattServer. It
     * returns null when there is no server or the service is absent, and otherwise returns
     * whatever getCharacteristic gives, which may be null.
     */
    private fun getGattServerCharacteristicFromCharacteristic(characteristic: BluetoothGattCharacteristic): BluetoothGattCharacteristic? {

        Log.i(TAG, "getGattServerCharacteristicFromCharacteristic")

        val serviceUuid = characteristic.service.uuid
        val characteristicUuid = characteristic.uuid

        BLEManager.gattServer?.let {
            val service: BluetoothGattService? = it.getService(serviceUuid)
            if (service == null) {
                Log.i(TAG, "Service is null...so characteristic write failed")
                return null
            }
            return service.getCharacteristic(characteristicUuid)
        }
        return null
    }


    /**
     * Walks down three levels, from service to characteristic to descriptor, by UUID. It stops
     * with null at the first missing level, or when BLEManager.gattServer is null.
     */
    private fun getGattServerDescriptorFromDescriptor(descriptor: BluetoothGattDescriptor): BluetoothGattDescriptor? {

        Log.i(TAG, "getGattServerDescriptorFromDescriptor")

        val serviceUuid = descriptor.characteristic.service.uuid
        val characteristicUuid = descriptor.characteristic.uuid
        val descriptorUuid = descriptor.uuid
        BLEManager.gattServer?.let {
            val service: BluetoothGattService? = it.getService(serviceUuid)
            if (service == null) {
                Log.i(TAG, "Service is null...so characteristic write failed")
                return null
            }
            val characteristic: BluetoothGattCharacteristic? = service.getCharacteristic(characteristicUuid)
            if (characteristic == null) {
                Log.i(TAG, "Characteristic is null...so characteristic write failed")
                return null
            }
            return characteristic.getDescriptor(descriptorUuid)
        }
        return null
    }



    override fun onDescriptorWriteRequest(
        device: BluetoothDevice?,
        requestId: Int,
        descriptor: BluetoothGattDescriptor?,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray?
    ) {

        Log.i(TAG, "onDescriptorWriteRequest")

        // status is assigned in both branches below before it is read.
        var status: Int

        // When descriptor is null, nothing happens, and no response is sent even if responseNeeded
        // is true.
        descriptor?.let {

            val descriptorSend = getGattServerDescriptorFromDescriptor(it)
            // Only writes starting at offset 0 are stored. For example, a write with offset 20
            // leaves the descriptor unchanged and is answered with STATUS_NOK.
            if ( descriptorSend != null && offset == 0 ) {
                descriptorSend.value = value
                status = STATUS_OK
            } else {
                status = STATUS_NOK
            }
            if (responseNeeded) {
                println("Sending Response status: ${if (status == STATUS_OK) "OK" else "NOK"}")
                // The response echoes the received value and offset back, and it is addressed to
                // BLEManager.btDevice rather than the device argument. The !! operators throw if
                // gattServer or btDevice is null here.
                BLEManager.gattServer!!.sendResponse(BLEManager.btDevice, requestId, status, offset, value)
                Log.i(TAG, "Response sent to Descriptor requester: ${BLEManager.btDevice!!.address}")
            }
        }
    }

    override fun onDescriptorReadRequest(
        device: BluetoothDevice?,
        requestId: Int,
        offset: Int,
        descriptor: BluetoothGattDescriptor?
    ) {
        Log.i(TAG, "onDescriptorReadRequest")
        // Descriptor reads are not served from the server's copies here; they go straight to the
        // base class.
        super.onDescriptorReadRequest(device, requestId, offset, descriptor)
    }


    override fun onExecuteWrite(device: BluetoothDevice?, requestId: Int, execute: Boolean) {
        Log.i(TAG, "onExecuteWrite")
        super.onExecuteWrite(device, requestId, execute)
    }


    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice?,
        requestId: Int,
        characteristic: BluetoothGattCharacteristic?,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray?
    ) {
        Log.i(TAG, "onCharacteristicWriteRequest")
        // Characteristic writes are only logged and passed to the base class, so no value is
        // stored and no response is sent from this class.
        super.onCharacteristicWriteRequest(
            device,
            requestId,
            characteristic,
            preparedWrite,
            responseNeeded,
            offset,
            value
        )
    }

    override fun onConnectionStateChange(device: BluetoothDevice?, status: Int, newState: Int) {
        Log.i(TAG, "onConnectionStateChange")
        super.onConnectionStateChange(device, status, newState)
    }



    override fun onServiceAdded(status: Int, service: BluetoothGattService?) {
        Log.i(TAG, "onServiceAdded")
        super.onServiceAdded(status, service)
    }


}
