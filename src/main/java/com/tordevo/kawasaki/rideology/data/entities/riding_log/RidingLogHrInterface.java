/*
 * Declares the read-only readings one riding log sample of this kind exposes, such as wheel speed,
 * throttle, engine speed, gear and lean, each as a boxed Java type.
 */
package com.tordevo.kawasaki.rideology.data.entities.riding_log;

/**
 * getIsPaused and arrivingTimeValue also appear in RidingLogInterface and RidingLogMrInterface.
 */
public interface RidingLogHrInterface {
    Boolean getIsPaused();
    Long getArrivingTimeValue();
    Float getWheelSpeedValue();
    Float getThrottlePositionValue();
    /**
     * Engine speed, gear position and boost pressure are Integers, while the other readings are
     * Floats.
     */
    Integer getEngineRpmValue();
    Integer getGearPositionValue();
    Float getAccelerationValue();
    Integer getBoostPressureValue();
    Float getLeanAngleValue();
    Float getRollRateValue();
    Float getWheelieAngleValue();
}
