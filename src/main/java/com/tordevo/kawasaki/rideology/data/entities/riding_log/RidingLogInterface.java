/*
 * Read-only fields of one riding-log sample: pause flag, arrival time, position, odometer and
 * sensor readings, all boxed.
 */
package com.tordevo.kawasaki.rideology.data.entities.riding_log;

public interface RidingLogInterface {
    Boolean getIsPaused();
    Long getArrivingTimeValue();
    Double getLatitudeValue();
    Double getLongitudeValue();
    Integer getOdometerValue();
    Float getBatteryVoltageValue();
    Float getInstantFuelConsumptionValue();
    Float getWaterTempValue();
    Float getBoostTempValue();
    Float getTirePressureFrValue();
    Float getTirePressureRrValue();
}
