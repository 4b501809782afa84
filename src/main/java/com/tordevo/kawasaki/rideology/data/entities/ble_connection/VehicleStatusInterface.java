/*
 * Read-only status values of the vehicle, all boxed, so an implementation may return null.
 */
package com.tordevo.kawasaki.rideology.data.entities.ble_connection;

public interface VehicleStatusInterface  {
    Float getBatteryVoltageValue();
    Float getWheelSpeedValue();
    Float getThrottlePositionValue();
    Integer getGearPositionValue();
    Integer getFiEcuCommuncationErrorValue();
}
