/*
 * Stores and reads ride logs in Realm: trip headers, three kinds of sample rows (RidingLog,
 * RidingLogHR, RidingLogMR), the trip chart option order and the order of info fields. Most
 * methods that take a Realm wrap their work in one transaction and then close that realm, so a
 * caller passes in an instance per call and must not use it again afterwards. Query results become
 * detached copies through copyFromRealm before the close, which keeps the returned objects
 * readable once the realm is gone. Every header edit takes the same path: look the header up by
 * id, copy it, rebuild a RidingLogHeader with one field changed, and upsert it under the same id.
 * Exceptions inside those try blocks are printed, any open transaction is cancelled, and the
 * caller gets false, null or an empty value instead of an exception.
 */
package com.tordevo.kawasaki.rideology.data.data_source.riding_log

import android.util.Log

import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.PositionManager
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHrInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInfoInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogMrInterface
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository

import io.realm.Realm
import io.realm.Sort

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * A singleton with no mutable fields: each call works only on its Realm argument and on the shared
 * PositionManager, RidingLogRepository and RideologyApp objects it calls.
 */
object RidingLogDataSource: RidingLogDataSourceInterface {
    private const val TAG = "RidingLogDataSource"

    /**
     * Row count above which the sample readers keep only every tenth row. Exactly 100000 rows come
     * back whole, while 100001 rows shrink to 10001 (indices 0, 10, ..., 100000).
     */
    private const val MAX_DATA_ROWS = 100000
    /**
     * Values for the source argument of completeRidingLogHeader. Only RIDINGLOG_SOURCE_RECORDING
     * changes the result there; any other value, this one included, leaves the trip name without a
     * date suffix.
     */
    private const val RIDINGLOG_SOURCE_TEMPLATE = 0
    private const val RIDINGLOG_SOURCE_RECORDING = 1


    /**
     * Upserts by primary key, so a header whose id already exists replaces the stored one rather
     * than adding a second. Returns true only after the commit. On failure an open transaction is
     * cancelled and false is returned, and the realm is closed after either the commit or the
     * cancel.
     */
    override fun addNewRidingLogHeader(realm: Realm, ridingLogHeader: RidingLogHeader) : Boolean {
        Log.i(TAG, "addNewRidingLogHeader")
        var success = false
        try {
            realm.beginTransaction()
            realm.copyToRealmOrUpdate(ridingLogHeader)
            realm.commitTransaction()
            realm.close()
            success = true
        }catch(ex : Exception){
            ex.printStackTrace()
            // The check is needed because the exception may come from beginTransaction itself, and
            // then there is no transaction to cancel; every catch block in this object follows the
            // same rule.
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    override fun deleteRidingLogHeader(realm: Realm, id: Int): Boolean {
        Log.i(TAG, "deleteRidingLogHeader")

        return false
    }

    /**
     * Finishes a header after a ride: end time becomes the current clock, distance and model are
     * replaced, and a timestamp may be appended to the name. The read, the rebuild and the upsert
     * all happen in one transaction. Returns false when no header has the id or when anything
     * throws, including SimpleDateFormat rejecting formatDate as an invalid pattern.
     */
    override fun completeRidingLogHeader(
        realm: Realm,
        id: Int,
        model: VehicleModel,
        totalDistance: Double,
        formatDate: String,
        source: Int
    ): Boolean {
        var success = false
        try {
            realm.beginTransaction()
            val resultHeader =
                realm.where(RidingLogHeader::class.java).equalTo("id", id).findFirst()
            if (resultHeader != null) {
                // The detached copy supplies every field the rebuild carries over unchanged: id,
                // start time, advertising name, field configuration, both thumbnail paths,
                // thumbnail option, sample version and old-log flag.
                val cpResult = realm.copyFromRealm(resultHeader)

                // One clock reading serves as both the stored end time and the time printed into
                // the name, so the two always agree.
                val myTime = System.currentTimeMillis()
                val date = Date(myTime)
                val dateFormat = SimpleDateFormat(formatDate)

                val fileName = StringBuilder(cpResult.tripName)
                // Example: tripName Ride with pattern yyyyMMdd gives Ride, a space, then eight
                // date digits when source is RIDINGLOG_SOURCE_RECORDING; any other source keeps
                // just Ride.
                if(source == RIDINGLOG_SOURCE_RECORDING){
                    fileName.append(" ").append(dateFormat.format(date))
                }

                // The fourth argument is the slot that the other header rebuilds fill with
                // fileName, so the composed name replaces the stored file name.
                val rlh = RidingLogHeader(cpResult.id, cpResult.startTime, myTime, fileName.toString(), totalDistance,
                    cpResult.advertisingName, cpResult.fieldConfiguration, cpResult.mapThumbnailsPath,
                    cpResult.customThumbnailsPath, cpResult.thumbnailsOption, model.modelID,
                    cpResult.sampleVersion, cpResult.isOldLog)
                Log.i(TAG, "completeRidingLog: result.startTime= ${cpResult.startTime}, endtime= $myTime")

                realm.copyToRealmOrUpdate(rlh)
                realm.commitTransaction()
                realm.close()
                success = true
                Log.i(TAG, "Completed:")
            } else {
                // No header has this id, so the empty transaction is rolled back and the realm
                // closed, and false is returned.
                realm.cancelTransaction()
                realm.close()
            }
        }catch(ex : Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    /**
     * Returns every stored header as detached copies, newest startTime first. model is only
     * written to the log and plays no part in the query. Null means the read failed; an empty list
     * means no headers are stored.
     */
    override fun getListOfRidingLogHeaderFor(
        realm: Realm,
       model: VehicleModel
    ): ArrayList<RidingLogHeaderInterface>? {
        var results: ArrayList<RidingLogHeaderInterface>? = null
        Log.i(TAG, "getListOfRidingLogHeaderFor: model= ${model.modelID}")
        try {
            // Even this read runs inside a transaction, which is committed rather than cancelled
            // before the close.
            realm.beginTransaction()
            val rlhResult =
                realm.where(RidingLogHeader::class.java).sort(
                    "startTime",
                    Sort.DESCENDING
                ).findAll()
            // copyFromRealm has to run before close, because the managed results can't be used
            // once the realm is closed, while the copies stay readable.
            val rlhList = realm.copyFromRealm(rlhResult)
            realm.commitTransaction()
            realm.close()
            // The detached copies are moved into a new list typed by the header interface, which
            // is the type callers receive.
            results = arrayListOf<RidingLogHeaderInterface>().apply { addAll(rlhList) }
        }catch(ex : Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return results
    }

    /**
     * Same query and return contract as getListOfRidingLogHeaderFor: all headers, newest first,
     * with null only when the read fails.
     */
    override fun getListOfRidingLogHeaders(
        realm: Realm
    ): ArrayList<RidingLogHeaderInterface>? {
        var results: ArrayList<RidingLogHeaderInterface>? = null
        try {
            realm.beginTransaction()
            val rlhResult =
                realm.where(RidingLogHeader::class.java).sort(
                    "startTime",
                    Sort.DESCENDING
                ).findAll()
            val rlhList = realm.copyFromRealm(rlhResult)
            realm.commitTransaction()
            realm.close()
            results = arrayListOf<RidingLogHeaderInterface>().apply { addAll(rlhList) }
        }catch(ex : Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return results
    }

    /**
     * Inserts a sample built from an existing one. It keeps that sample's own latitude and
     * longitude instead of the live position and passes false for the pause flag.
     */
    override fun addRidingLogFromTemplate(realm: Realm, ridingLog: RidingLogInterface): Boolean {
        var success = false

        val rl = RidingLog(
            ridingLog.latitudeValue,
            ridingLog.longitudeValue,
            ridingLog,
            false
        )

        try {
            realm.beginTransaction()
            // copyToRealm inserts a new object, whereas the header writes use copyToRealmOrUpdate
            // to replace by key.
            realm.copyToRealm(rl)
            realm.commitTransaction()
            realm.close()
            success = true
        }catch(ex : Exception){
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    /**
     * Stores one live sample, stamped with the location that PositionManager holds at the moment
     * of the call. When that location is null, both coordinates stay 0.0. The pause flag is passed
     * straight into the new RidingLog.
     */
    override fun addRidingLog(
        realm: Realm,
        ridingLog: RidingLogInterface,
        isPaused: Boolean
    ): Boolean {
        val realmConfig = realm.configuration
        Log.i(TAG, "addRidingLog: realmFile= ${realmConfig.realmFileName} isPaused= $isPaused")
        var success = false
        val location = PositionManager.location.get()
        var latitude = 0.0
        var longitude = 0.0
        if(location != null){
            latitude = location.latitude
            longitude = location.longitude
        }
        val rl = RidingLog(latitude, longitude, ridingLog, isPaused)

        try {
            realm.beginTransaction()
            realm.copyToRealm(rl)
            realm.commitTransaction()
            realm.close()
            success = true
        }catch(ex : Exception){
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    /**
     * Looks up one header by id and returns a detached copy. Returns null when no header matches
     * or the read throws.
     */
    override fun getRidingLogHeaderFrom(realm: Realm, headerID: Int): RidingLogHeaderInterface? {
        var rlhResult: RidingLogHeaderInterface?= null

        val realmConfig = realm.configuration
        Log.i(TAG, "getRidingLogHeaderFrom: realmFile= ${realmConfig.realmFileName}, headerID= $headerID")

        try{
            realm.beginTransaction()
            val header = realm.where(RidingLogHeader::class.java).equalTo("id", headerID).findFirst()
            if(header != null){
                rlhResult = realm.copyFromRealm(header)
            }
            realm.commitTransaction()
            realm.close()
        }catch(ex: Exception){
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }

        return rlhResult
    }

    /**
     * Deletes the header with this id in one transaction. A missing id still commits and returns
     * true, so true means no header with that id remains, not that one was removed. Only the
     * header object is deleted here; no sample rows are touched.
     */
    override fun deleteRidingLogHeaderFor(realm: Realm, id: Int): Boolean {
        var success = false

        val realmConfig = realm.configuration
        Log.i(TAG, "deleteRidingLogHeaderFor: realmFile= ${realmConfig.realmFileName}, headerID= $id")
        try {
            realm.beginTransaction()
            val rlh =
                realm.where(RidingLogHeader::class.java).equalTo("id", id).findFirst()
            if (rlh != null) {
                // deleteFromRealm works on the managed object inside the open write transaction,
                // which is why the delete comes before the commit.
                rlh.deleteFromRealm()
            }
            realm.commitTransaction()
            realm.close()
            success = true
        }catch(ex: Exception){
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }

        return success
    }

    /**
     * Inserts one RidingLogHR sample built from the input and the pause flag. Unlike addRidingLog,
     * it records no position.
     */
    override fun addRidingLogHR(
        realm: Realm,
        ridingLog: RidingLogHrInterface,
        isPaused: Boolean
    ): Boolean {
        val realmConfig = realm.configuration
        Log.i(TAG, "addRidingLogHR: realmFile= ${realmConfig.realmFileName} isPaused = $isPaused")

        var succeed = false

        val rlr = RidingLogHR(ridingLog, isPaused)

        try {
            realm.beginTransaction()
            realm.copyToRealm(rlr)
            realm.commitTransaction()
            realm.close()
            succeed = true
        }catch(ex : Exception){
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }

        return succeed
    }

    /**
     * Follows the same insert flow as addRidingLogHR, but for RidingLogMR samples.
     */
    override fun addRidingLogMR(
        realm: Realm,
        ridingLog: RidingLogMrInterface,
        isPaused: Boolean
    ): Boolean {
        val realmConfig = realm.configuration
        Log.i(TAG, "addRidingLogMR: realmFile= ${realmConfig.realmFileName} isPaused=$isPaused")

        var succeed = false
        val rlmr = RidingLogMR(ridingLog, isPaused)
        try {
            realm.beginTransaction()
            realm.copyToRealm(rlmr)
            realm.commitTransaction()
            realm.close()
            succeed = true
        }catch(ex : Exception){
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }

        return succeed
    }

    /**
     * Distance covered by the stored samples: odometer of the last RidingLog minus that of the
     * first, in findAll order with no sort applied. Example: 12000 first and 12045 last give 45. A
     * last reading below the first gives a negative difference, which is clamped to 0, and an
     * empty table gives 0. No transaction is opened and the realm stays open, so the caller keeps
     * ownership of it.
     */
    fun getDistanceFrom(realm: Realm) : Int {
        val resultRider = realm.where(RidingLog::class.java).findAll()
        var resultD = 0
        if(!resultRider.isEmpty()) {
            val first = resultRider.first()
            val odoStart = first?.odometer ?: 0
            val last = resultRider.last()
            resultD = (last?.odometer ?: 0) - odoStart
        }
        return if (resultD < 0) 0 else resultD
    }

    /**
     * Returns every RidingLog sample as detached copies, thinned when there are more than
     * MAX_DATA_ROWS. The result is never null: on failure the list is simply empty, so an empty
     * table and a failed read look the same to the caller.
     */
    override fun getRidingLogsFrom(realm: Realm): ArrayList<RidingLogInterface> {
        val realmConfig = realm.configuration
        Log.i(TAG, "getRidingLogsFrom: realmFile= ${realmConfig.realmFileName}")

        val rlList: ArrayList<RidingLogInterface> = arrayListOf()
        try {
            realm.beginTransaction()
            val result = realm.where(RidingLog::class.java).findAll()
            val cpResult = realm.copyFromRealm(result)
            realm.commitTransaction()
            realm.close()
            // Very large logs are thinned out to every tenth sample
            if (cpResult.size > MAX_DATA_ROWS) {
                // Keeps indices divisible by 10, so the first sample is always kept and the last
                // one only when its index is a multiple of ten.
                val sequense = cpResult.filterIndexed{i, _ -> i%10 == 0}
                rlList.addAll(sequense)
            }else {
                rlList.addAll(cpResult)
            }
        }catch(ex : Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return rlList
    }

    /**
     * Applies the same thinning rule to HR samples, with a different contract from
     * getRidingLogsFrom: null comes back both for an empty table and for a failed read, so callers
     * must handle null.
     */
    override fun getRidingLogsHrFrom(realm: Realm): ArrayList<RidingLogHrInterface>? {
        val realmConfig = realm.configuration
        Log.i(TAG, "getRidingLogsHrFrom: realmFile= ${realmConfig.realmFileName}")
        var rlgHrList: ArrayList<RidingLogHrInterface>? = null
        try {
            realm.beginTransaction()
            val result = realm.where(RidingLogHR::class.java).findAll()
            val cpResult = realm.copyFromRealm(result)
            realm.commitTransaction()
            realm.close()
            // The list is created only when rows exist, which is what leaves the result null for
            // an empty table.
            if(cpResult.size > 0) {
                rlgHrList = arrayListOf()
                if(cpResult.size > MAX_DATA_ROWS) {
                    val sequense = cpResult.filterIndexed { i, _ -> i % 10 == 0 }
                    rlgHrList?.addAll(sequense)
                }else {
                    rlgHrList?.addAll(cpResult)
                }
            }
        }catch(ex : Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return rlgHrList
    }

    /**
     * MR counterpart of getRidingLogsHrFrom, with the same thinning and the same null result for
     * an empty table or a failed read.
     */
    override fun getRidingLogsMrFrom(realm: Realm): ArrayList<RidingLogMrInterface>? {
        val realmConfig = realm.configuration
        Log.i(TAG, "getRidingLogsMrFrom: realmFile= ${realmConfig.realmFileName}")

        var rlMrList: ArrayList<RidingLogMrInterface>? = null
        try {
            realm.beginTransaction()
            val result = realm.where(RidingLogMR::class.java).findAll()
            var cpResult = realm.copyFromRealm(result)
            realm.commitTransaction()
            realm.close()

            if(cpResult.size > 0) {
                rlMrList = arrayListOf()

                if(cpResult.size > MAX_DATA_ROWS) {
                    val sequense = cpResult.filterIndexed{i, _ -> i%10 == 0}
                    rlMrList?.addAll(sequense)
                }else {
                    rlMrList?.addAll(cpResult)
                }
            }




        }catch(ex : Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return rlMrList
    }

    /**
     * Returns the custom thumbnail path of one header. Returns an empty string when the header is
     * missing, the read fails, or the stored path is null.
     */
    override fun getRidingLogCustomThumbnail(realm: Realm, id: Int): String {
        Log.i(TAG, "getRidingLogCustomThumbnail")
        var path = ""
        var rlhResult: RidingLogHeaderInterface? = null
        try {
            realm.beginTransaction()
            val result = realm.where(RidingLogHeader::class.java).equalTo("id", id).findFirst()
            if(result != null){
                // The copy is taken before the close so that the path can still be read below,
                // after the realm is closed.
                with(realm.copyFromRealm(result)){
                    rlhResult = this
                }
            }
            realm.commitTransaction()
            realm.close()
        }catch(ex: Exception){
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }

        if(rlhResult != null)
            with(rlhResult!!){
                path = customThumbnailPath ?: ""
            }
        return path
    }

    /**
     * Rebuilds the header with model.modelID in the model slot, carries every other field over,
     * and upserts it under the same id. Returns false when no header has the id or on failure.
     */
    override fun updateRidingLogModel(realm: Realm, headerID: Int, model: VehicleModel): Boolean {
        var success = false
        val realmConfig = realm.configuration
        Log.i(TAG, "updateRidingLogNameIn: realm= ${realmConfig.realmFileName}, headerID= $headerID, newName= ${model.modelID}")
        try {
            realm.beginTransaction()
            val resultHeader = realm.where(RidingLogHeader::class.java).equalTo("id", headerID).findFirst()
            if(resultHeader != null) {
                val cpResult = realm.copyFromRealm(resultHeader)
                val rlh = RidingLogHeader(
                        cpResult.id, cpResult.startTime, cpResult.endTime, cpResult.fileName,
                        cpResult.totalDistance, cpResult.advertisingName,
                        cpResult.fieldConfiguration, cpResult.mapThumbnailsPath,
                        cpResult.customThumbnailsPath, cpResult.thumbnailsOption, model.modelID,
                        cpResult.sampleVersion, cpResult.isOldLog)
                realm.copyToRealmOrUpdate(rlh)
                realm.commitTransaction()
                realm.close()
                success = true
            } else {
                realm.cancelTransaction()
                realm.close()
            }
        }catch(ex: Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    /**
     * Same rebuild and upsert as updateRidingLogModel, but only sampleVersion is replaced, with
     * version.
     */
    override fun updateRidingLogVersion(realm: Realm, headerID: Int, version: Int): Boolean {
        var success = false
        val realmConfig = realm.configuration
        Log.i(TAG, "updateRidingLogNameIn: realm= ${realmConfig.realmFileName}, headerID= $headerID, newVersion= $version")
        try {
            realm.beginTransaction()
            val resultHeader = realm.where(RidingLogHeader::class.java).equalTo("id", headerID).findFirst()
            if(resultHeader != null) {
                val cpResult = realm.copyFromRealm(resultHeader)
                val rlh = RidingLogHeader(
                    cpResult.id, cpResult.startTime, cpResult.endTime, cpResult.fileName,
                    cpResult.totalDistance, cpResult.advertisingName,
                    cpResult.fieldConfiguration, cpResult.mapThumbnailsPath,
                    cpResult.customThumbnailsPath, cpResult.thumbnailsOption, cpResult.model,
                    version, cpResult.isOldLog)
                realm.copyToRealmOrUpdate(rlh)
                realm.commitTransaction()
                realm.close()
                success = true
            } else {
                realm.cancelTransaction()
                realm.close()
            }
        }catch(ex: Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    /**
     * Renames a header by rebuilding it with newName in the file name slot and upserting it under
     * the same id. Returns false when the id is unknown or on failure.
     */
    override fun updateRidingLogNameIn(realm: Realm, headerID: Int, newName: String): Boolean {
        var success = false
        val realmConfig = realm.configuration
        Log.i(TAG, "updateRidingLogNameIn: realm= ${realmConfig.realmFileName}, headerID= $headerID, newName= $newName")
        try {
            realm.beginTransaction()
            val resultHeader = realm.where(RidingLogHeader::class.java).equalTo("id", headerID).findFirst()
            if(resultHeader != null) {
                val cpResult = realm.copyFromRealm(resultHeader)
                if(cpResult != null){
                    val rlh = RidingLogHeader(
                        cpResult.id, cpResult.startTime, cpResult.endTime, newName,
                        cpResult.totalDistance, cpResult.advertisingName,
                        cpResult.fieldConfiguration, cpResult.mapThumbnailsPath,
                        cpResult.customThumbnailsPath, cpResult.thumbnailsOption, cpResult.model,
                        cpResult.sampleVersion, cpResult.isOldLog)
                    realm.copyToRealmOrUpdate(rlh)
                    realm.commitTransaction()
                    realm.close()
                    success = true
                }
            } else {
                realm.cancelTransaction()
                realm.close()
            }
        }catch(ex: Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    /**
     * Header rebuild that replaces only mapThumbnailsPath with path and keeps every other field.
     */
    override fun updateRidingLogMapThumbnailIn(realm: Realm, headerID: Int, path: String) : Boolean {
        var success = false
        val realmConfig = realm.configuration
        Log.i(TAG, "updateRidingLogCustomThumbnailIn: \n" +
                "realm= ${realmConfig.realmFileName}, \n" +
                "headerID= $headerID, \n" +
                "path= $path")
        try {
            realm.beginTransaction()
            val resultHeader = realm.where(RidingLogHeader::class.java).equalTo("id", headerID).findFirst()
            if(resultHeader != null) {
                val cpResult = realm.copyFromRealm(resultHeader)
                if(cpResult != null){
                    val rlh = RidingLogHeader(
                        cpResult.id, cpResult.startTime, cpResult.endTime, cpResult.fileName,
                        cpResult.totalDistance, cpResult.advertisingName,
                        cpResult.fieldConfiguration, path,
                        cpResult.customThumbnailsPath, cpResult.thumbnailsOption, cpResult.model,
                        cpResult.sampleVersion, cpResult.isOldLog)
                    realm.copyToRealmOrUpdate(rlh)
                    realm.commitTransaction()
                    realm.close()
                    success = true
                }
            } else {
                realm.cancelTransaction()
                realm.close()
            }
        }catch(ex: Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    /**
     * Header rebuild that replaces only customThumbnailsPath. A null path is passed through to the
     * rebuilt header, and getRidingLogCustomThumbnail turns a null stored path into an empty
     * string.
     */
    override fun updateRidingLogCustomThumbnailIn(
        realm: Realm,
        headerID: Int,
        path: String?
    ): Boolean {
        var success = false
        val realmConfig = realm.configuration
        Log.i(TAG, "updateRidingLogCustomThumbnailIn: \n" +
                "realm= ${realmConfig.realmFileName}, \n" +
                "headerID= $headerID, \n" +
                "path= $path")
        try {
            realm.beginTransaction()
            val resultHeader = realm.where(RidingLogHeader::class.java).equalTo("id", headerID).findFirst()
            if(resultHeader != null) {
                val cpResult = realm.copyFromRealm(resultHeader)
                if(cpResult != null){
                    val rlh = RidingLogHeader(
                            cpResult.id, cpResult.startTime, cpResult.endTime, cpResult.fileName,
                            cpResult.totalDistance, cpResult.advertisingName,
                            cpResult.fieldConfiguration, cpResult.mapThumbnailsPath,
                            path, cpResult.thumbnailsOption, cpResult.model,
                            cpResult.sampleVersion, cpResult.isOldLog)
                    realm.copyToRealmOrUpdate(rlh)
                    realm.commitTransaction()
                    realm.close()
                    success = true
                }
            } else {
                realm.cancelTransaction()
                realm.close()
            }
        }catch(ex: Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    /**
     * Changes the thumbnail option. Unlike the other header edits, the new header comes from the
     * RidingLogHeader constructor that takes the option and the detached copy; it is then upserted
     * like the rest.
     */
    override fun updateRidingLogThumbnailOptionIn(
        realm: Realm,
        headerID: Int,
        option: Int
    ): Boolean {
        var success = false
        val realmConfig = realm.configuration

        Log.i(TAG, "updateRidingLogThumbnailOptionIn: \n" +
                "realm= ${realmConfig.realmFileName}, \n" +
                "headerID= $headerID, \n" +
                "option= $option")
        try {
            realm.beginTransaction()
            val resultHeader = realm.where(RidingLogHeader::class.java).equalTo("id", headerID).findFirst()
            if(resultHeader != null) {
                val cpResult = realm.copyFromRealm(resultHeader)
                if(cpResult != null) {
                    val rlh = RidingLogHeader(option, cpResult)
                    realm.copyToRealmOrUpdate(rlh)
                    realm.commitTransaction()
                    realm.close()
                    success = true
                }
            } else {
                realm.cancelTransaction()
                realm.close()
            }
        }catch(ex: Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    /**
     * Upserts the given order object as it stands, so its primary key decides which stored order
     * it replaces.
     */
    override fun updateTripChartOptionsOrder(realm: Realm, order: TripChartOptionsOrder): Boolean {
        var success = false
        val realmConfig = realm.configuration

        Log.i(TAG, "updateTripChartOptionsOrder: \n" +
                "realm= ${realmConfig.realmFileName}, \n" +
                "headerID= $order, \n")
        try {
            realm.beginTransaction()
            realm.copyToRealmOrUpdate(order)
            realm.commitTransaction()
            realm.close()
            success = true
        }catch(ex: Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    /**
     * Returns a detached copy of the first stored order. Returns null when no order is stored or
     * the read fails.
     */
    override fun getTripChartOptionsOrder(realm: Realm): TripChartOptionsOrder? {
        Log.i(TAG, "getTripChartOptionsOrder:")
        var result : TripChartOptionsOrder? = null
        try {
            realm.beginTransaction()
            realm.where(TripChartOptionsOrder::class.java).findFirst()?.let {
                result = realm.copyFromRealm(it)
            }
            realm.commitTransaction()
            realm.close()
        }catch(ex: Exception) {
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return result
    }

    /**
     * Reads the versionCode of this app's own installed package. It uses no realm and has no
     * catch, so any exception from the package manager reaches the caller.
     */
    override fun getRideologyAppVersion(): Int {
        return RideologyApp.getInstance().packageManager
                .getPackageInfo(RideologyApp.getInstance().packageName, 0).versionCode
    }

    /**
     * Upserts one RidingLogInfo per input entry. The id and infoPosition come from the input, and
     * the display name is looked up in RidingLogRepository by id. Stored rows whose id is absent
     * from the input stay as they are. An empty input commits nothing and still returns true.
     */
    override fun updateRidingLogInfo(realm: Realm, rlInfo: ArrayList<RidingLogInfoInterface>) : Boolean {
        Log.i(TAG, "updateRidingLogInfo ")
        var success = false
        try{
            realm.beginTransaction()
            var sortedByID = realm.where(RidingLogInfo::class.java).sort("id", Sort.DESCENDING).findAll()
            val cpItems = realm.copyFromRealm(sortedByID)
            // Entries are written in ascending id order. sortedBy is stable, so entries that share
            // an id keep their input order and the later one is written last.
            val sorted = rlInfo.sortedBy { it.id }
            sorted.forEach{i ->
                val name = RidingLogRepository.getRidingLogFeatureName(i.id)
                val rli = RidingLogInfo(i.id, i.infoPosition, name)
                realm.copyToRealmOrUpdate(rli)
            }

            realm.commitTransaction()
            realm.close()
            success = true
        }catch(ex: Exception){
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return success
    }

    /**
     * Returns the stored info entries sorted by id, highest first, each rebuilt as a new
     * RidingLogInfo from the stored values. When nothing is stored yet, it saves a default set
     * first and returns that. Null means the read failed or the default set could not be saved.
     */
    override fun getRidingLogInfo(realm: Realm): ArrayList<RidingLogInfoInterface>? {
        Log.i(TAG, "getRidingLogInfo")
        var result : ArrayList<RidingLogInfoInterface>? = null
        try{
            realm.beginTransaction()
            val rlii = realm.where(RidingLogInfo::class.java).sort("id", Sort.DESCENDING).findAll()
            if(rlii != null) {
                val list = realm.copyFromRealm(rlii)
                val info = arrayListOf<RidingLogInfoInterface>()
                if(list.size <= 0) {
                    // Default set of seven entries with ids 0, 4, 3, 1, 6, 5, 2 in that list
                    // order, each with a position equal to its id and a name looked up in the
                    // repository.
                    val def = arrayListOf<RidingLogInfoInterface>().apply { add(RidingLogInfo(0, 0, RidingLogRepository.getRidingLogFeatureName(0))) }
                    def.add(RidingLogInfo(4, 4, RidingLogRepository.getRidingLogFeatureName(4)))
                    def.add(RidingLogInfo(3, 3, RidingLogRepository.getRidingLogFeatureName(3)))
                    def.add(RidingLogInfo(1, 1, RidingLogRepository.getRidingLogFeatureName(1)))
                    def.add(RidingLogInfo(6, 6, RidingLogRepository.getRidingLogFeatureName(6)))
                    def.add(RidingLogInfo(5, 5, RidingLogRepository.getRidingLogFeatureName(5)))
                    def.add(RidingLogInfo(2, 2, RidingLogRepository.getRidingLogFeatureName(2)))
                    // The read transaction has to be committed here because Realm forbids nested
                    // transactions and updateRidingLogInfo begins its own. That call also closes
                    // the realm, so this branch returns without closing it again.
                    realm.commitTransaction()
                    if(updateRidingLogInfo(realm, def)){
                        // The defaults are returned in their list order, not sorted by id the way
                        // stored rows are on later calls.
                        return def
                    }
                    return null
                }else {
                    // Each stored row is copied field by field into a new RidingLogInfo, keeping
                    // the descending id order from the query.
                    for(g in list){ info.add(RidingLogInfo(g.id, g.infoPosition, g.infoName)) }
                }
                realm.commitTransaction()
                realm.close()
                result = info
            }
        }catch(ex: Exception){
            ex.printStackTrace()
            if(realm.isInTransaction){
                realm.cancelTransaction()
                realm.close()
            }
        }
        return result
    }
}
