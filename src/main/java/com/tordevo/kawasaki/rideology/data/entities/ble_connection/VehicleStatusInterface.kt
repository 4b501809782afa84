package com.tordevo.kawasaki.rideology.data.entities.ble_connection

/**
 * Every member is a val, so status cannot be changed through this interface.
 */
interface VehicleStatusInterface {
    val batteryVoltageValue: Float
    val wheelSpeedValue: Float
    val throttlePositionValue: Float
    val gearPositionValue: Int
    val fiEcuCommuncationErrorValue: Int
}
