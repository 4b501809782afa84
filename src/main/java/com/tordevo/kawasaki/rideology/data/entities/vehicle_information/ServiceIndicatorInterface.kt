package com.tordevo.kawasaki.rideology.data.entities.vehicle_information

/**
 * Dates are held as separate year, month and day Ints, with one set for service and one for oil
 * change.
 */
interface ServiceIndicatorInterface {

    val IDValue: Int

    val serviceYearValue: Int

    val serviceMonthValue: Int

    val serviceDayValue: Int

    val serviceDistanceValue: Int

    val oilChangeYearValue: Int

    val oilChangeMonthValue: Int

    val oilChangeDayValue: Int

    val oilChangeDistanceValue: Int

    val oilChangeNotifyValue: Int

    val serviceNotifyValue: Int

    val riderSettingNotifyValue: Int

    val riderSettingNotifyDistanceValue: Int

}
