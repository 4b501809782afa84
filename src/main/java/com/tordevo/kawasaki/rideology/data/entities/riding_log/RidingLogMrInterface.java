/*
 * Read-only riding-log sample with pause flag, arrival time, brake pressure and suspension
 * strokes, all boxed.
 */
package com.tordevo.kawasaki.rideology.data.entities.riding_log;

public interface RidingLogMrInterface {
    Boolean getIsPaused();
    Long getArrivingTimeValue();
    Float getBreakPressureValue();
    Float getRrSuspensionStrokeValue();
    Float getFrSuspensionStrokeValue();
}
