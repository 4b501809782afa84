package com.tordevo.kawasaki.rideology.data.entities.general_settings

interface GeneralSettingsInterface {


    /**
     * Only the ID is nullable, and every other setting is always a non-null Int.
     */
    val IDValue :Int?

    val unitPressureValue: Int

    val unitTemperatureValue: Int

    val dateFormatValue: Int

    val clockFormatValue: Int

    val dayValue: Int

    val monthValue: Int

    val yearValue: Int

    val hourValue: Int

    val minuteValue: Int

    val unitDistanceAndSpeedValue: Int

    val unitMilegeValue: Int

    val autosyncValue: Int

    val notifyCallAndMailValue: Int

    val shiftLampValue: Int

    val frequencyRidingLogValue: Int


}
