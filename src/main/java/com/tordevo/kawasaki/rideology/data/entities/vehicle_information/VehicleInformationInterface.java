/*
 * Declares the readings one vehicle-information record exposes: fuel use, speed, lean angles,
 * total time, battery level, two trips, odometer, range and fuel gauge. Each reading is a boxed
 * Float, Integer or Boolean, so it can be null when absent, and description gives a text form of
 * the whole record. The use-case listeners in BikeDataTest receive records through this type.
 */
package com.tordevo.kawasaki.rideology.data.entities.vehicle_information;

public interface VehicleInformationInterface  {
    /**
     * Nearly every member is a nullable var. rangeSymbolValue is the only read-only one, so
     * callers cannot set it.
     */
    Float getAvgGasMileageValue();
    void setAvgGasMileageValue(Float value);
    Float getAvgSpeedValue();
    void setAvgSpeedValue(Float value);
    Float getMaxLeanAngleLValue();
    void setMaxLeanAngleLValue(Float value);
    Float getMaxLeanAngleRValue();
    void setMaxLeanAngleRValue(Float value);
    Integer getTotalTimeValue();
    void setTotalTimeValue(Integer value);
    Float getBatteryLevelValue();
    void setBatteryLevelValue(Float value);
    Float getTripBValue();
    void setTripBValue(Float value);
    Float getTripAValue();
    void setTripAValue(Float value);
    Integer getOdometerValue();
    void setOdometerValue(Integer value);
    Float getFuelConsumptionValue();
    void setFuelConsumptionValue(Float value);
    Boolean getRangeSymbolValue();
    Integer getRangeValue();
    void setRangeValue(Integer value);
    Integer getModelIDValue();
    void setModelIDValue(Integer value);
    Integer getFuelGaugeValue();
    void setFuelGaugeValue(Integer value);
    String description();
}
