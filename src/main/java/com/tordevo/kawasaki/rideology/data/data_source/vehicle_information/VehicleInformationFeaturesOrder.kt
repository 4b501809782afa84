/*
 * Holds one Realm row with the display position of each dashboard feature, where a null position
 * means the feature is not shown. getOrderMap turns the row back into the position-to-code map
 * that the data source accepts and returns, using the same fixed feature codes that the data
 * source uses when it saves.
 */
package com.tordevo.kawasaki.rideology.data.data_source.vehicle_information

import android.util.Log

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * Fields are nullable positions; id is the primary key, and the data source always sets it to the
 * same fixed value.
 */
@RealmClass
open class VehicleInformationFeaturesOrder(
    @PrimaryKey var id: Int = 0,
    var odometerPosition: Int?,
    var totalTimePosition: Int?,
    var rangePosition: Int?,
    var gasLevelPosition: Int?,
    var tripPosition: Int?,
    var mileagePosition: Int?,
    var speedPosition: Int?,
    var maxLeanAnglePosition: Int?,
    var batteryPosition: Int?,
    var servicePosition: Int?,
    var oilPosition: Int?,
    var riderPosition: Int?,
    var fuelConsumptionPosition: Int? = null,
): RealmObject() {

    /**
     * Realm needs a no-argument constructor to build instances; this one sets every position to
     * null.
     */
    constructor() : this(0, null, null, null, null, null, null, null, null, null, null, null, null)

    companion object {

        private const val TAG = "VI_FeaturesOrder";
    }

    /**
     * Inverts the stored fields: {speedPosition = 0, odometerPosition = 1} gives {0: 7, 1: 0}.
     * Null fields are skipped, and if two fields share a position, the one written later below
     * overwrites the earlier one.
     */
    fun getOrderMap(): HashMap<Int, Int> {
        val featureOrderMap = HashMap<Int, Int>()

        odometerPosition?.let { featureOrderMap[it] = 0 }
        totalTimePosition?.let { featureOrderMap[it] = 1 }
        rangePosition?.let { featureOrderMap[it] = 2 }
        gasLevelPosition?.let { featureOrderMap[it] = 3 }
        tripPosition?.let { featureOrderMap[it] = 4 }
        mileagePosition?.let { featureOrderMap[it] = 6 }
        speedPosition?.let { featureOrderMap[it] = 7 }
        maxLeanAnglePosition?.let { featureOrderMap[it] = 8 }
        fuelConsumptionPosition?.let { featureOrderMap[it] = 9 }
        batteryPosition?.let { featureOrderMap[it] = 10 }
        servicePosition?.let { featureOrderMap[it] = 17 }
        oilPosition?.let { featureOrderMap[it] = 18 }
        riderPosition?.let { featureOrderMap[it] = 19 }

        Log.d(TAG, "getOrderMap: $featureOrderMap")

        return featureOrderMap
    }
}
