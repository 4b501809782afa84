/*
 * Read-only general settings: units, date and clock format, and further options, each a boxed
 * Integer that may be null.
 */
package com.tordevo.kawasaki.rideology.data.entities.general_settings;

public interface GeneralSettingsInterface  {


    Integer getIDValue();

    Integer getUnitPressureValue();

    Integer getUnitTemperatureValue();

    Integer getDateFormatValue();

    Integer getClockFormatValue();

    /**
     * Day, month, year, hour and minute come as separate fields, not as one date.
     */
    Integer getDayValue();

    Integer getMonthValue();

    Integer getYearValue();

    Integer getHourValue();

    Integer getMinuteValue();

    Integer getUnitDistanceAndSpeedValue();

    Integer getUnitMilegeValue();

    Integer getAutosyncValue();

    Integer getNotifyCallAndMailValue();

    Integer getShiftLampValue();

    Integer getFrequencyRidingLogValue();


}
