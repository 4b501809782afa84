package com.tordevo.kawasaki.rideology.data.entities.vehicle_settings

interface VehicleSettingsInterface {

    val ID: Int?

    val settingPosition: Int?

    val versionValue: Long

    val fileNameValue: String

    val commentsValue: String

    /**
     * Each nullable value here has a non-null User counterpart further down, for example
     * KECSModeValue and KECSModeUserValue.
     */
    val KECSModeValue: Int?

    val powerModeValue: Int?

    val rainModeValue: Int?

    val riderModeValue: Int?

    val presetModeValue: Int?

    val frCompValue: Int?

    val frTensValue: Int?

    val rrCompValue: Int?

    val rrTensValue: Int?

    val loadAdjustmentValue: Int?

    val preloadModeValue: Int?

    val KLCMValue: Int?

    val KTRCValue: Int?

    val KQSValue: Int?

    val KEBCValue: Int?

    val KECSModeUserValue: Int

    val powerModeUserValue: Int

    val rainModeUserValue: Int

    val riderModeUserValue: Int

    val presetModeUserValue: Int

    val frCompUserValue: Int

    val frTensUserValue: Int

    val rrCompUserValue: Int

    val rrTensUserValue: Int

    val loadAdjustmentUserValue: Int

    val preloadModeUserValue: Int

    val KLCMUserValue: Int

    val KTRCUserValue: Int

    val KQSUserValue: Int

    val KEBCUserValue: Int

    override fun toString(): String
}
