/*
 * Read-only service and oil-change reminders, each with a date split into year, month and day, a
 * distance and a notify value.
 */
package com.tordevo.kawasaki.rideology.data.entities.vehicle_information;

public interface ServiceIndicatorInterface  {

    Integer getIDValue();

    Integer getServiceYearValue();

    Integer getServiceMonthValue();

    Integer getServiceDayValue();

    Integer getServiceDistanceValue();

    Integer getOilChangeYearValue();

    Integer getOilChangeMonthValue();

    Integer getOilChangeDayValue();

    Integer getOilChangeDistanceValue();

    Integer getOilChangeNotifyValue();

    Integer getServiceNotifyValue();

    /**
     * The rider-setting reminder has a notify value and a distance, but no date.
     */
    Integer getRiderSettingNotifyValue();

    Integer getRiderSettingNotifyDistanceValue();

}
