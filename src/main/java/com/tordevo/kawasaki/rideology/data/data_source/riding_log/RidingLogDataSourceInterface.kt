/*
 * Declares the persistence contract for riding logs: headers and their thumbnails, names, model
 * and version, plain, HR and MR sample tables, info records, and the trip chart options order.
 * Apart from getRideologyAppVersion, every method receives the Realm instance to work in from the
 * caller. Writes report their outcome as a Boolean, while most lookups return nullable results.
 */
package com.tordevo.kawasaki.rideology.data.data_source.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHrInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInfoInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogMrInterface

import io.realm.Realm

import java.util.ArrayList

interface RidingLogDataSourceInterface {

    fun getRideologyAppVersion(): Int

    fun getTripChartOptionsOrder(realm: Realm): TripChartOptionsOrder?

    fun updateTripChartOptionsOrder(realm: Realm, order: TripChartOptionsOrder): Boolean

    fun addNewRidingLogHeader(realm: Realm, ridingLogHeader: RidingLogHeader): Boolean

    fun completeRidingLogHeader(realm: Realm, id: Int, model: VehicleModel, totalDistance: Double, formatDate: String, source: Int): Boolean

    fun updateRidingLogThumbnailOptionIn(realm: Realm, headerID: Int, option: Int): Boolean

    /**
     * The path is nullable here, unlike in the map thumbnail setter below, so callers may pass
     * null.
     */
    fun updateRidingLogCustomThumbnailIn(realm: Realm, headerID: Int, path: String?): Boolean

    fun updateRidingLogMapThumbnailIn(realm: Realm, headerID: Int, path: String): Boolean

    fun getRidingLogCustomThumbnail(realm: Realm, id: Int): String?

    fun getListOfRidingLogHeaders(realm: Realm): ArrayList<RidingLogHeaderInterface>?

    fun getListOfRidingLogHeaderFor(realm: Realm, model: VehicleModel): ArrayList<RidingLogHeaderInterface>?

    fun updateRidingLogNameIn(realm: Realm, headerID: Int, newName: String): Boolean

    fun getRidingLogInfo(realm: Realm): ArrayList<RidingLogInfoInterface>?

    fun deleteRidingLogHeader(realm: Realm, id: Int): Boolean

    fun deleteRidingLogHeaderFor(realm: Realm, id: Int): Boolean

    /**
     * isPaused defaults to false; overriding implementations inherit this default and cannot
     * redeclare it, so callers using the interface get false unless they pass a value.
     */
    fun addRidingLog(realm: Realm, ridingLog: RidingLogInterface, isPaused: Boolean = false): Boolean

    fun addRidingLogHR(realm: Realm, ridingLog: RidingLogHrInterface, isPaused: Boolean = false): Boolean

    fun addRidingLogMR(realm: Realm, ridingLog: RidingLogMrInterface, isPaused: Boolean = false): Boolean

    fun getRidingLogHeaderFrom(realm: Realm, headerID: Int): RidingLogHeaderInterface?

    fun addRidingLogFromTemplate(realm: Realm, ridingLog: RidingLogInterface): Boolean

    /**
     * Unlike the HR and MR variants, the return type is non-null, so an implementation must return
     * an empty list rather than null when nothing is stored.
     */
    fun getRidingLogsFrom(realm: Realm): ArrayList<RidingLogInterface>

    fun getRidingLogsHrFrom(realm: Realm): ArrayList<RidingLogHrInterface>?

    fun getRidingLogsMrFrom(realm: Realm): ArrayList<RidingLogMrInterface>?

    fun updateRidingLogModel(realm: Realm, headerID: Int, model: VehicleModel): Boolean

    fun updateRidingLogInfo(realm: Realm, rlInfo: ArrayList<RidingLogInfoInterface>): Boolean

    fun updateRidingLogVersion(realm: Realm, headerID: Int, version: Int): Boolean
}
