/*
 * Holds the UUIDs used to find Bluetooth LE services, characteristics and descriptors: the
 * standard Device Information service, a custom service with its characteristics, the notification
 * descriptor and the Apple Notification Center Service set.
 */
package com.tordevo.kawasaki.rideology.domain

import java.util.UUID

object ServiceConstants {

    /**
     * For Bluetooth
     */
    val BLE_DEVICE_INFORMATION_SERVICE_UUID: UUID = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB")
    /**
     * Standard 16-bit numbers on the Bluetooth base UUID: 0x2A29 is the manufacturer name string
     * and 0x2A24 the model number string.
     */
    val BLE_CHARACTERISTIC_NAME_UUID: UUID = UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB")
    val BLE_CHARACTERISTIC_MODEL_UUID: UUID = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB")
    val BLE_KHICAN_SERVICE_UUID_ADV: UUID = UUID.fromString("c5664e44-d60b-4342-8b7b-35bd6ae28e3f")
    val BLE_KHICAN_SERVICE_UUID: UUID = UUID.fromString("5d0994f1-26c6-4af0-9b30-a691d0f19ee1")

    val BLE_KHICAN_CHAR_DATA_SOURCE_UUID: UUID = UUID.fromString("399aafb7-4ed7-4334-8a9b-4075d9160fe3")

    val BLE_KHICAN_CHAR_DATA_SOURCE_HR_UUID: UUID = UUID.fromString("160c5a35-ee8c-4141-87a3-a4632fa62b84")

    val BLE_KHICAN_CHAR_CONTROL_POINT_UUID: UUID = UUID.fromString("40e288bd-b367-4c4a-a5f7-b4dff69f09e7")

    /**
     * Standard descriptor 0x2902, written to a characteristic to turn its notifications or
     * indications on.
     */
    val UUID_CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /**
     * ANCS
     */

    val ANCS_SERVICE_UUID: UUID = UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0")
    val ANCS_NOTIFICATION_SOURCE_UUID: UUID = UUID.fromString("9FBF120D-6301-42D9-8C58-25E699A21DBD")
    val ANCS_CONTROL_POINT_UUID: UUID = UUID.fromString("69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9")
    val ANCS_DATA_SOURCE_UUID: UUID = UUID.fromString("22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB")
}
