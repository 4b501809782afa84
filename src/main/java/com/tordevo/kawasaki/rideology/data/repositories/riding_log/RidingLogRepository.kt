/*
 * Stores and reads riding logs in Realm files. Each vehicle model has one header database, and
 * each (model, header) pair has its own data database. `initialize` subscribes to streams of base,
 * HR and MR riding log PDUs and of general settings. A PDU is kept only while
 * `mWaitingForRidingLog` is true, which `activatePduRidingLogFor` sets. A kept PDU is appended to
 * the data realm of the last header ID stored in that model's SharedPreferences, so
 * `createNewRidingLogHeaderFor` must run before recording starts, and `completeRidingLogHeader`
 * finalizes the header afterwards. A bundled template realm is copied into the files directory and
 * replayed through the same add methods to build a sample log. Per-model preferences also track
 * the maximum speed and the best gas mileage as records arrive.
 */
package com.tordevo.kawasaki.rideology.data.repositories.riding_log

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.general_settings.GeneralSettingsDataSource
import com.tordevo.kawasaki.rideology.data.data_source.migrations.MigrationRidingLog
import com.tordevo.kawasaki.rideology.data.data_source.migrations.MigrationRidingLogHeader
import com.tordevo.kawasaki.rideology.data.data_source.riding_log.RidingLog
import com.tordevo.kawasaki.rideology.data.data_source.riding_log.RidingLogDataSource
import com.tordevo.kawasaki.rideology.data.data_source.riding_log.RidingLogHR
import com.tordevo.kawasaki.rideology.data.data_source.riding_log.RidingLogHeader
import com.tordevo.kawasaki.rideology.data.data_source.riding_log.RidingLogInfo
import com.tordevo.kawasaki.rideology.data.data_source.riding_log.RidingLogMR
import com.tordevo.kawasaki.rideology.data.data_source.riding_log.TripChartOptionsOrder
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHrInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInfoInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogInterface
import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogMrInterface
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceHRCharacteristicManager
import com.tordevo.kawasaki.rideology.presentation.presenters.general_settings.GeneralSettingsPresenter

import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.annotations.RealmModule

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduGeneralSettings
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSource.PduRidingLog
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSourceHR.PduRidingLogHR
import com.tordevo.kawasaki.rideology.data.data_source.pdus.DataSourceHR.PduRidingLogMR

/**
 * Singleton repository. Its mutable fields (model, recording gate, last PDUs, replay clock) are
 * shared by the PDU subscribers, the public add methods and the template replay, so all of these
 * see and change the same state.
 */
object RidingLogRepository : RidingLogRepositoryInterface {

    private const val TAG: String = "RidingLogRepository"
    /**
     * Prefix for the per-model SharedPreferences file. The model ID is appended, so model 3 uses
     * the file "RIDING_LOG_REPOSITORY_3".
     */
    private const val SHARED_PREFERENCE: String = "RIDING_LOG_REPOSITORY_"
    private const val FILES_DIR_NAME: String = "files"
    /**
     * Prefix for Realm file names. A header realm is "RIDING_LOG_REALM_<model>.realm" and a data
     * realm is "RIDING_LOG_REALM_<model>_<header>.realm". For example, model 5 with header 12
     * gives "RIDING_LOG_REALM_5_12.realm".
     */
    private const val REALM_NAME: String = "RIDING_LOG_REALM_"
    private const val TEMPLATE_REALM_RIDING_LOG_DATA: String = "template_riding_log_data.realm"
    private const val TEMPLATE_REALM_RIDING_LOG_DATA_LOCK: String = "template_riding_log_data.realm.lock"
    /**
     * Keys read and written inside the per-model SharedPreferences file, next to the last header
     * ID counter. `KEY_SAMPLE_RIDING_LOG_ID` is instead read and written through
     * `SharedPreferencesManager`.
     */
    private const val KEY_LAST_HEADER_ID: String  = "KEY_LAST_HEADER_ID"
    private const val KEY_MAX_SPEED: String  = "KEY_MAX_SPEED"
    private const val KEY_BEST_GAS_MILEAGE: String  = "KEY_BEST_GAS_MILEAGE"
    private const val KEY_SAMPLE_RIDING_LOG_ID: String  = "KEY_SAMPLE_RIDING_LOG_ID"
    private const val DEF_RIDING_LOG_NAME: String  = "Trip"
    private const val DEF_RIDING_LOG_TEMPLATE_NAME: String  = "Ninja H2 SX SE+ Riding log sample"
    private const val DEF_RIDING_LOG_TEMPLATE_ADVERTISING_NAME: String  = "Ninja H2 SX SE+"
    /**
     * Passed as the fields configuration of the sample header, where recorded headers use the
     * bitmask built by `getFieldsConfig` from the chart settings.
     */
    private const val DEF_RIDING_LOG_TEMPLATE_FIELDS_CONFIG: Int      = 3019
    private const val FIRST_LIST_ELEMENT: Int        = 0
    /**
     * Default for the preference reads of max speed and best gas mileage, and the arriving time
     * passed by `registerPause`.
     */
    private const val ZERO: Float = 0.0f
    /**
     * Source selector for the add methods. TEMPLATE records are rebuilt with a supplied arriving
     * time and stored without unit conversion. RECORDING records go through the unit conversion
     * and carry the pause flag.
     */
    private const val RIDINGLOG_SOURCE_TEMPLATE: Int = 0
    private const val RIDINGLOG_SOURCE_RECORDING: Int = 1

    // True while riding log PDUs are being recorded, set by activatePduRidingLogFor()
    private var mWaitingForRidingLog: Boolean = false

    /**
     * Model under which incoming PDUs are stored. It is replaced with `VehicleModel(255)` when
     * `activatePduRidingLogFor` receives null.
     */
    private var mModel: VehicleModel = VehicleModel(255)
    /**
     * Written from each general settings PDU by `subscribeGeneralSettings`. The conversions in
     * this object read units from `GeneralSettingsRepository`, not from these fields.
     */
    private var mTemperatureUnit: Int = 255
    private var mDistanceUnit: Int = 255
    /**
     * Running timestamp used while replaying template records. Each record gets the current value,
     * and the value then advances by one step.
     */
    private var currentArrivingTime = 0L
    /**
     * The last PDU of each kind that was stored successfully during recording. `registerPause`
     * stores these again when recording stops.
     */
    private var lastPduRl: RidingLogInterface? = null
    private var lastPduMr: RidingLogMrInterface? = null
    private var lastPduHr: RidingLogHrInterface? = null
    private const val RECORDED_RIDING_LOG_VERSION = 0
    /**
     * `getSampleRidingLogID` treats any model-0 header whose sample version differs from this
     * value as the sample log.
     */
    private const val NON_SAMPLE_RIDING_LOG_VERSION = 0
    const val PAUSE_VALUE: Float = -3.0F
    const val PAUSE_ACCELERATION_VALUE: Float = -5.0F
    /**
     * Exact coordinates and the exact count that `identifySampleRidingLog` matches to recognise
     * the sample log's records.
     */
    private const val SAMPLE_LOG_FIXED_LON: Double = 130.973814586299
    private const val SAMPLE_LOG_FIXED_LAT: Double = 33.0386445578495
    private const val SAMPLE_LOG_REPEAT_REGS: Int = 100
    /**
     * Fuel consumption values that mark a reading as invalid. Model IDs 0, 1, 2 and 9 use `_3FF`
     * and all others use `_FFF`. A reading equal to the applicable value skips fuel unit
     * conversion and is never saved as best mileage.
     */
    const val FUEL_CONSUMPTION_ERROR_VALUE_3FF: Float = 102.3F
    const val FUEL_CONSUMPTION_ERROR_VALUE_FFF: Float = 409.5F
    /**
     * Divisors that turn user-unit readings into metric. For example, 100 miles / 0.621371 gives
     * about 160.9 km, and 23.521 mpg US / 2.3521 gives 10 km/L. `L100KM_PER_KML` is instead
     * divided by the reading, so 5 L/100km becomes 20 km/L.
     */
    private const val MILES_PER_KM = 0.621371F
    private const val MPG_US_PER_KML = 2.3521F
    private const val MPG_UK_PER_KML = 2.8248F
    private const val L100KM_PER_KML = 100.0F

    /**
     * Single-bit flags combined into a header's fields configuration and tested with
     * `getFieldConfigurationFor`. No flag here uses bit 2.
     */
    const val OPTION_GEAR_POSITION = 1 shl 0
    const val OPTION_INSTANT_FUEL_CONSP = 1 shl 1
    const val OPTION_WATER_TEMP = 1 shl 3
    const val OPTION_BOOST_TEMP = 1 shl 4
    const val OPTION_BATTERY_VOLTAGE = 1 shl 5
    const val OPTION_ENGINE_RPM = 1 shl 6
    const val OPTION_WHEEL_SPEED = 1 shl 7
    const val OPTION_ACCELERATION = 1 shl 8
    const val OPTION_WHEELIE_ANGLE = 1 shl 12
    const val OPTION_ROLL_RATE = 1 shl 13
    const val OPTION_THROTTLE_POS = 1 shl 9
    const val OPTION_BOOST_PRESSURE = 1 shl 10
    const val OPTION_BREAK_PRESSURE = 1 shl 11
    const val OPTION_RR_SUSP_STROKE = 1 shl 14

    /**
     * Reserves the next header ID for the model and stores a new header, with start time now and
     * no end yet, in the model's header realm. The ID counter in preferences advances only when
     * the insert succeeds. After that, every `addRidingLog*` call for this model writes into this
     * header's data realm. On failure it returns null and the counter is unchanged, so the same ID
     * is tried again next time.
     */
    override fun createNewRidingLogHeaderFor(model: VehicleModel): Int? {
        Log.i(TAG, "createNewRidingLogHeaderFor: model= ${model.modelID}")

        // Bitmask of the chart fields enabled in general settings at the moment recording starts.
        val fieldsConfig = getFieldsConfig(model)
        // get the last id and who need to be increase for the new riding log
        val newID : Int = getLastHeaderIDCreatedFor(model) + 1
        Log.i(TAG, "createNewRidingLogHeaderFor: newID= $newID ")

        // Uses the connected BLE device's name when there is one, otherwise the fallback text. The
        // 0 after the model ID sits where the sample header passes the app version; it equals
        // `NON_SAMPLE_RIDING_LOG_VERSION`, so `getSampleRidingLogID` does not pick this header.
        val ridingLogHeader = RidingLogHeader(
            newID, System.currentTimeMillis(), null,
            DEF_RIDING_LOG_NAME, 0.0,
            BLEManager.getDevice().get()?.name ?: "WORK_IN_PROGRESS", fieldsConfig, null, null,
            RIDINGLOG_SOURCE_RECORDING, model.modelID, 0, false)

        val realm = getRealmFor(model)

        return if (RidingLogDataSource.addNewRidingLogHeader(realm, ridingLogHeader)) {
            updateLastHeaderIDCreatedFor(model, newID)
            newID
        } else {
            Log.e(TAG, "error: data source error in addNewRidingLogHeader")
            null
        }

    }

    /**
     * Finalizes a header in three steps. First it stores a per-model chart option order in the
     * header's data realm. Then it stores the default list of info features there. Last, it
     * completes the header row in the model's header realm. Only the last step's result is
     * returned; the chart order result is only logged and the info update result is ignored.
     */
    override fun completeRidingLogHeader(model: VehicleModel, headerID: Int, totalDistance: Double, formatDate: String, source: Int): Boolean {
        Log.i(TAG,"completeRidingLogHeader for model: ${model.modelID}")
        // Models 5, 6 and 7 get the same order. Model 8 fills the two last positions as well.
        // Models 3 and 4 leave more positions null. Any unlisted model ID gets the same order as 1
        // and 9.
        val tripChartOptionOrder: TripChartOptionsOrder = when(model.modelID) {
            1, 9 ->
                TripChartOptionsOrder(0, 0, 1, 2, 3, 4, 5, null, null, 6, 7, 8, 9, null, null, 10, 11, 12, null, null)
            3, 4 ->
                TripChartOptionsOrder(0, 0, 1, 2, 3, 4, 5, null, null, 6, 7, 8, null, null, null, 9, 10, 11, null, null)
            5 ->
                TripChartOptionsOrder(0, 0, 1, 2, 3, 4, 5, null, null, 6, 7, 8, 9, 10, 11, 12, 13, 14, null, null)
            6 ->
                TripChartOptionsOrder(0, 0, 1, 2, 3, 4, 5, null, null, 6, 7, 8, 9, 10, 11, 12, 13, 14, null, null)
            7 ->
                TripChartOptionsOrder(0, 0, 1, 2, 3, 4, 5, null, null, 6, 7, 8, 9, 10, 11, 12, 13, 14, null, null)
            8 ->
                TripChartOptionsOrder(0, 0, 1, 2, 3, 4, 5, null, null, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16)
            else ->
                TripChartOptionsOrder(0, 0, 1, 2, 3, 4, 5, null, null, 6, 7, 8, 9, null, null, 10, 11, 12, null, null)
        }

        val isHeaderStored = updateTripChartOptionsOrder(model, headerID, tripChartOptionOrder)

        // Set the Riding log elements to draw in graphs
        val rlInfoList: ArrayList<RidingLogInfoInterface> = ArrayList()
        // Adds features 0 to 6 in the display order 0, 4, 3, 1, 6, 5, 2. Each entry passes its
        // feature number twice plus its localized name from `getRidingLogFeatureName`.
        rlInfoList.add(RidingLogInfo(0, 0, getRidingLogFeatureName(0)))
        rlInfoList.add(RidingLogInfo(4, 4, getRidingLogFeatureName(4)))
        rlInfoList.add(RidingLogInfo(3, 3, getRidingLogFeatureName(3)))
        rlInfoList.add(RidingLogInfo(1, 1, getRidingLogFeatureName(1)))
        rlInfoList.add(RidingLogInfo(6, 6, getRidingLogFeatureName(6)))
        rlInfoList.add(RidingLogInfo(5, 5, getRidingLogFeatureName(5)))
        rlInfoList.add(RidingLogInfo(2, 2, getRidingLogFeatureName(2)))
        updateRidingLogInfo(model, headerID, rlInfoList)

        Log.i(TAG, "completeRidingLogHeader: model= ${model.modelID}, headerID= $headerID: positionStored= \n $isHeaderStored")

        val realm = getRealmFor(model)

        return RidingLogDataSource.completeRidingLogHeader(realm, headerID, model, totalDistance, formatDate, source)
    }

    /**
     * Removes only the header row from the model's header realm. The header's data realm file is
     * removed separately by `deleteRidingLogRealmFile`.
     */
    override fun deleteRidingLogHeaderFor(model: VehicleModel, headerID: Int): Boolean {
        Log.i(TAG, "deleteRidingLogHeaderFor: model= ${model.commercialName}, headerID= $headerID")

        val realm = getRealmFor(model)

        return RidingLogDataSource.deleteRidingLogHeaderFor(realm, headerID)
    }

    /**
     * Deletes the data realm file of one header and its lock file from the files directory. It
     * returns true only when both deletions succeed. Because `&&` short-circuits, the lock file is
     * not touched when the realm file cannot be deleted. If the realm file is deleted but the lock
     * file is missing, the result is false even though the data is gone.
     */
    override fun deleteRidingLogRealmFile(model: VehicleModel, headerID: Int): Boolean {
        Log.i(TAG, "deleteRidingLogRealmFile at id: $headerID for model: $model")

        return try {
            val realmFile = File(getFilesDir(), "$REALM_NAME${model.modelID}_$headerID.realm")
            val lockFile = File(getFilesDir(),"$REALM_NAME${model.modelID}_$headerID.realm.lock")
            Log.i(TAG, "File to delete: \n ${realmFile.absoluteFile}")
            if(realmFile.delete() && lockFile.delete()) {
                true
            } else {
                false
            }
        } catch (ioException: IOException) {
            Log.i(TAG, ioException.toString())
            false
        }
    }

    /**
     * Returns the headers of one model's header realm. Opening the realm creates its file if it
     * does not exist yet.
     */
    override fun getListOfRidingLogHeaderFor(model: VehicleModel): ArrayList<RidingLogHeaderInterface>? {
        Log.i(TAG, "getListOfRidingLogHeaderFor: model= ${model.modelID}")
        val realm = getRealmFor(model)

        return RidingLogDataSource.getListOfRidingLogHeaderFor(realm, model)
    }

    // Returns all Riding Log Headers: The ones linked to empty (unrecognized) BLE connected bikes, and the ones linked to only one model,
    // separated in differente REALM. So, this function finds them all, and loads them into the same list.
    override fun getListOfRidingLogHeaders(): ArrayList<RidingLogHeaderInterface> {
        // Results from every model's header realm are merged here before sorting.
        val allRidingLogs =  ArrayList<RidingLogHeaderInterface>()

        // Only models whose header realm file already exists are opened, so listing does not
        // create empty realm files for models never used.
        val vehicleList = VehicleModel.getArrayModels()
        for (model in vehicleList.iterator()) {
            if(checkIfHeaderExists(model)) {
                val realm = getRealmFor(model)

                val ridingLogListTmp = RidingLogDataSource.getListOfRidingLogHeaders(realm)

                // Headers stored with model ID 255 are rewritten to the model whose realm holds
                // them, so they are attributed correctly from then on.
                ridingLogListTmp?.forEach { ridingLogHeader ->
                    if (ridingLogHeader.getModelID() == 255) {
                        val newModel = VehicleModel(model.modelID)
                        RidingLogDataSource.updateRidingLogModel(getRealmFor(model), ridingLogHeader.getID(), newModel)
                    }
                }

                ridingLogListTmp?.let {
                    allRidingLogs.addAll(it)
                }
            }
        }

        // Newest riding logs first
        allRidingLogs.sortWith(object: Comparator<RidingLogHeaderInterface> {
            override fun compare(p0: RidingLogHeaderInterface, p1: RidingLogHeaderInterface): Int {
                // Arguments are swapped (p1 before p0), which gives descending start dates.
                return compareValues(p1.getStartDate(), p0.getStartDate())
            }
        })

        return allRidingLogs
    }

    override fun getRidingLogHeaderFor(model: VehicleModel, headerID: Int): RidingLogHeaderInterface? {
        Log.i(TAG, "getRidingLogHeaderFor: model= ${model.commercialName}, headerID= $headerID")

        val realm = getRealmFor(model)

        return RidingLogDataSource.getRidingLogHeaderFrom(realm, headerID)
    }

    /**
     * Uses the last paired model rather than a model argument. It returns 0 when no model has been
     * paired.
     */
    fun getDistanceFrom(headerID: Int): Int {
        var distance = 0
        VehicleModelDataSource.getLastVehicleModelPaired()?.let{
            distance = RidingLogDataSource.getDistanceFrom(getRealmFor(it, headerID))
        }
        return distance
    }

    /**
     * These three readers open the header's own data realm, selected by model and header ID, and
     * return one record type each.
     */
    override fun getRidingLogsFor(model: VehicleModel, headerID: Int): ArrayList<RidingLogInterface>? {
        Log.i(TAG, "getRidingLogsFor: model= ${model.commercialName}, headerID= $headerID")

        return RidingLogDataSource.getRidingLogsFrom(getRealmFor(model, headerID))
    }

    override fun getRidingLogsHrFor(model: VehicleModel, headerID: Int): ArrayList<RidingLogHrInterface>? {
        Log.i(TAG, "getRidingLogsHrFor: model= ${model.commercialName}, headerID= $headerID")

        return RidingLogDataSource.getRidingLogsHrFrom(getRealmFor(model, headerID))
    }

    override fun getRidingLogsMrFor(model: VehicleModel, headerID: Int): ArrayList<RidingLogMrInterface>? {
        Log.i(TAG, "getRidingLogsMrFor: model= ${model.commercialName}, headerID= $headerID")

        return RidingLogDataSource.getRidingLogsMrFrom(getRealmFor(model, headerID))
    }

    /**
     * Reads from the model's header realm, where the thumbnail paths live, not from the data
     * realm.
     */
    override fun getRidingLogCustomThumbnailFor(model: VehicleModel, headerID: Int): String {
        Log.i(TAG, "getRidingLogCustomThumbnailFor: model = ${model.commercialName}, headerID= $headerID")

        return RidingLogDataSource.getRidingLogCustomThumbnail(getRealmFor(model), headerID)
    }

    /**
     * Sets the header's model to the given model inside that same model's header realm.
     */
    override fun updateRidingModelFor(model: VehicleModel, headerID: Int): Boolean {
        Log.i(TAG, "updateRidingModelFor: model= ${model.commercialName}, headerID= $headerID")

        return RidingLogDataSource.updateRidingLogModel(getRealmFor(model), headerID, model)
    }

    override fun updateRidingLogNameFor(model: VehicleModel, headerID: Int, newName: String): Boolean {
        Log.i(TAG, "updateRidingLogNameFor: model= ${model.commercialName}, headerID= $headerID, newName= $newName")

        val realm = getRealmFor(model)

        return RidingLogDataSource.updateRidingLogNameIn(realm, headerID, newName)
    }

    override fun updateRidingLogMapThumbnail(model: VehicleModel, headerID: Int, mapThumbnailPath: String): Boolean {
        Log.i(TAG, "updateRidingLogMapThumbnail: \n" +
                "model= ${model.commercialName}, \nheaderID= $headerID, \npath= $mapThumbnailPath")

        return RidingLogDataSource.updateRidingLogMapThumbnailIn(getRealmFor(model), headerID, mapThumbnailPath)
    }

    override fun updateRidingLogCustomThumbnail(model: VehicleModel, headerID: Int, customThumbnailPath: String?): Boolean {
        Log.i(TAG, "updateRidingLogCustomThumbnail: \n" +
                "model= ${model.commercialName}, \nheaderID= $headerID, \npath= $customThumbnailPath")

        return RidingLogDataSource.updateRidingLogCustomThumbnailIn(getRealmFor(model), headerID, customThumbnailPath)
    }

    override fun updateRidingLogThumbnailOption(model: VehicleModel, headerID: Int, option: Int): Boolean {
        Log.i(TAG, "updateRidingLogThumbnailOption: \n" +
                "model= ${model.commercialName}, \nheaderID= $headerID, \noption= $option")

        return RidingLogDataSource.updateRidingLogThumbnailOptionIn(getRealmFor(model), headerID, option)
    }

    /**
     * Chart order and info list live in the header's data realm, unlike the name and thumbnail
     * fields, which live in the header realm.
     */
    override fun updateTripChartOptionsOrder(model: VehicleModel, headerID: Int, order: TripChartOptionsOrder): Boolean {
        Log.i(TAG, "updateTripChartOptionsOrder: model: ${model.commercialName}, headerID= $headerID, order= $order")

        return RidingLogDataSource.updateTripChartOptionsOrder(getRealmFor(model, headerID), order)
    }

    override fun getTripChartOptionsOrder(model: VehicleModel, headerID: Int): TripChartOptionsOrder? {
        Log.i(TAG, "getTripChartOptionsOrder: model: ${model.commercialName}, headerID= $headerID")

        return  RidingLogDataSource.getTripChartOptionsOrder(getRealmFor(model, headerID))
    }

    override fun getRidingLogInfo(model: VehicleModel, headerID: Int): ArrayList<RidingLogInfoInterface>? {
        Log.i(TAG, "getRidingLogInfo headerID: $headerID")

        return RidingLogDataSource.getRidingLogInfo(getRealmFor(model, headerID))
    }

    override fun updateRidingLogInfo(model: VehicleModel, headerID: Int, rlInfo: ArrayList<RidingLogInfoInterface>): Boolean {
        Log.i(TAG, "updateRidingLogInfo $rlInfo")
        return RidingLogDataSource.updateRidingLogInfo(getRealmFor(model, headerID), rlInfo)
    }

    /**
     * Subscribes to the base, HR and MR riding log streams and to the general settings stream. The
     * subscriptions are not kept or disposed here, so each call adds another set of subscribers
     * and every PDU would then be stored once per set.
     */
    fun initialize() {
        Log.i(TAG, "initialize")

        subscribePduRidingLog()
        subscribePduRidingLogHR()
        subscribePduRidingLogMR()
        subscribeGeneralSettings()
    }

    // Copies the riding log REALM template from the raw resources to the "files" directory
    // of the app and creates the sample riding log from it.
    fun createDefaultRidingLogsIfNeeded(): HashMap<Int, VehicleModel> {
        Log.i(TAG, "createDefaultRidingLogsIfNeeded")

        val models: ArrayList<VehicleModel> = arrayListOf(VehicleModel(0))
        val ridingLogsIndexList: HashMap<Int, VehicleModel> = HashMap()

        // The template realm is opened from the files directory, so it must be copied there before
        // `getRealmDataTemplate` is used.
        if(copyRidingLogRealmTemplate()) { // if the realm template was correctly copied to files...
            Log.i(TAG, "The templete REALMS where coppyed")
            for (model in models) {
                Log.i(TAG, "Create logs for model ${model.modelID}")

                getRealmDataTemplate()?.let {
                    RidingLogDataSource.getRidingLogsFrom(it)?.let { tmpRidingLogs ->
                        Log.i(TAG, "tmpRidingLogs found")
                        // The sample takes the next free header ID of the model, just like a
                        // recorded trip.
                        val headerID = getLastHeaderIDCreatedFor(model) + 1

                        // Delete sample files so it can be rewritten with a new version if needed
                        try {
                            // -1 means no sample has been created before.
                            val sampleLogId = SharedPreferencesManager.get(KEY_SAMPLE_RIDING_LOG_ID, -1)
                            if (sampleLogId != -1) {
                                // The file removed is the data realm named for the new header ID,
                                // so any leftover file with that name is cleared before template
                                // records are written into it.
                                deleteRidingLogRealmFile(model, headerID)
                            }
                        } catch (ioException: IOException) {
                            Log.i(TAG, ioException.toString())
                        }

                        // Requires a non-empty template list, because index 0 would throw
                        // otherwise. For example, a first arriving time of 1000 and a last of
                        // 3601000 give `timeDiff` 3600000 ms, so the sample's start date becomes
                        // now minus one hour.
                        val startTime = tmpRidingLogs[0].getArrivingTimeValue()
                        val finishTime = tmpRidingLogs[tmpRidingLogs.size - 1].getArrivingTimeValue()
                        val timeDiff = finishTime - startTime
                        val firstDistance = tmpRidingLogs[0].getOdometerValue()
                        val distanceDiff = tmpRidingLogs[tmpRidingLogs.size - 1].getOdometerValue() - firstDistance
                        val newStartDate = System.currentTimeMillis() - timeDiff

                        // The 2 in the source position and the app version in the version position
                        // mark this header as the sample, which `getSampleRidingLogID` relies on.
                        val tmpHead: RidingLogHeader = RidingLogHeader(
                            headerID, startTime, finishTime,
                            DEF_RIDING_LOG_TEMPLATE_NAME, distanceDiff.toDouble(), DEF_RIDING_LOG_TEMPLATE_ADVERTISING_NAME,
                            DEF_RIDING_LOG_TEMPLATE_FIELDS_CONFIG, null, null,
                            2, model.modelID, RidingLogDataSource.getRideologyAppVersion(), false)
                        Log.i(TAG, "tmpHead has items")
                        // Stored before the header and records are added, because the
                        // `addRidingLog*` methods choose their data realm from this counter.
                        // Without it, the template records would land in the previous header's
                        // realm.
                        updateLastHeaderIDCreatedFor(model, headerID)
                        // The template start date is replaced with `newStartDate`, so the sample
                        // appears to have ended just now.
                        if (addRidingLogHeaderTemplate(model, tmpHead, newStartDate)) {
                            Log.i(TAG, "headerCreated for model: ${model.modelID}")
                            addDefaultRidingLogsData(model, timeDiff, newStartDate)
                            // Reads back the ID just saved, which equals `headerID`.
                            val headerCreated: Int = getLastHeaderIDCreatedFor(model)

                            Log.i(TAG, "headerCreated: $headerCreated")

                            // Source 0 and the date pattern are passed to the data source's header
                            // completion. The header's total distance comes from the odometer
                            // difference between the first and last template records.
                            completeRidingLogHeader(model, headerCreated, tmpHead.getTotalDistanceKm(), "yyyy-MM-dd HH:mm:ss", 0)
                            ridingLogsIndexList[headerCreated] = model
                            // Remembered so that a later run sees a sample already exists and
                            // clears the target data realm before writing.
                            SharedPreferencesManager.save(KEY_SAMPLE_RIDING_LOG_ID, headerID)
                        }
                    }
                }
            }
        }

        return ridingLogsIndexList
    }

    // Creates a set of riding log events from template for a riding log header previously
    // created for a given TEMPLATE_XXX
    // Follow the same sequence order of the calls from PDU from BLE as in subscribePduRidingLog...
    fun addDefaultRidingLogsData(model: VehicleModel, tripDuration: Long, tripStartDate: Long): Boolean {
        var success = false
        Log.i(TAG, "addDefaultRidingLogsData for model: ${model.modelID}")

        val realmDataTemplate = getRealmDataTemplate()
        Log.i(TAG, "get realm: cacheRidingLogsRealm")
        realmDataTemplate?.let { cacheRidingLogsRealm ->
            RidingLogDataSource.getRidingLogsFrom(cacheRidingLogsRealm)?.let { listOfRidingLogs ->
                currentArrivingTime = tripStartDate
                // Integer division drops the remainder. For example, 3600000 ms over 7 records
                // gives a step of 514285 ms, so the last record lands a little before
                // `tripStartDate` plus the duration.
                val qtyOfteps = tripDuration / listOfRidingLogs.size
                Log.i(TAG, "Copy of riding logs")
                listOfRidingLogs.forEach {
                    success = addRidingLog(model, it, currentArrivingTime, RIDINGLOG_SOURCE_TEMPLATE)
                    currentArrivingTime += qtyOfteps
                }
                currentArrivingTime = 0
                Log.i(TAG, "listOfRidingLogs copied")
            }

            getRealmDataTemplate()!!.let { cacheRidingLogsRealm ->
                RidingLogDataSource.getRidingLogsMrFrom(cacheRidingLogsRealm)?.let {

                    currentArrivingTime = tripStartDate
                    val qtyOfteps = tripDuration / it.size

                    it.forEach { ridingLogMr ->
                        success = addRidingLogMR(model, ridingLogMr, currentArrivingTime, RIDINGLOG_SOURCE_TEMPLATE)
                        currentArrivingTime += qtyOfteps
                    }
                    Log.i(TAG, ">listOfRidingLogsMR copyed")
                }?: Log.i(TAG, ">listOfRidingLogsMR not copyed")
            }

            getRealmDataTemplate()!!.let { cacheRidingLogsRealm ->
                RidingLogDataSource.getRidingLogsHrFrom(cacheRidingLogsRealm)?.let { listOfRidingLogHRs ->
                    currentArrivingTime = tripStartDate
                    val qtyOfSteps = tripDuration / listOfRidingLogHRs.size

                    listOfRidingLogHRs.forEach {
                        success = addRidingLogHR(model, it, currentArrivingTime, RIDINGLOG_SOURCE_TEMPLATE)
                        currentArrivingTime += qtyOfSteps
                    }
                    Log.i(TAG, "listOfRidingLogsHR copyed")
                }?: Log.i(TAG, "listOfRidingLogsHR not copyed")
            }
        }
        return success
    }

    /**
     * Sets the model that incoming PDUs are stored under and opens or closes the recording gate.
     * When recording stops, the gate is closed before `registerPause` runs, so the replayed last
     * PDUs are stored with the pause flag set. A null model resets to model 255 and closes the
     * gate without storing a pause entry.
     */
    fun activatePduRidingLogFor(model: VehicleModel?, active: Boolean) {
        Log.i(TAG, "activatePduRidingLogFor: active= $active model= ${model?.commercialName}")
        if (model != null) {
            mModel = model
            mWaitingForRidingLog = active

            // Store a pause entry when recording stops
            if (!active) {
                registerPause()
            }

        } else {
            mModel = VehicleModel(255)
            mWaitingForRidingLog = false
        }

    }

    /**
     * Removes the copied template realm and its lock file. It follows the same rule as
     * `deleteRidingLogRealmFile`: the result is true only if both files are deleted, and the lock
     * file is tried only after the realm file is deleted.
     */
    fun deleteRidingLogRealmTemplate(): Boolean {
        return try {
            val realmFile = File(getFilesDir(), TEMPLATE_REALM_RIDING_LOG_DATA)
            val lockFile = File(getFilesDir(),TEMPLATE_REALM_RIDING_LOG_DATA_LOCK)
            Log.i(TAG, "File to delete: \n ${realmFile.absoluteFile}")
            if(realmFile.delete() && lockFile.delete()) {
                Log.i(TAG, "Data template was deleted.")
                true
            } else {
                false
            }
        } catch (ioException: IOException) {
            Log.i(TAG, ioException.toString())
            false
        }
    }


    /**
     * Each model has its own private preferences file, so max speed, best mileage and the header
     * ID counter never mix between models.
     */
    fun getSharedPreferencesFor(model: VehicleModel): SharedPreferences {
        return RideologyApp.instance.baseContext.getSharedPreferences(SHARED_PREFERENCE +
                model.modelID, Context.MODE_PRIVATE)
    }

    /**
     * Returns the stored maximum speed, or 0 when none has been recorded for the model.
     */
    fun getMaxSpeedFor(model: VehicleModel): Float? {
        Log.i(TAG, "getMaxSpeedFor")
        val maxSpeed =
            getSharedPreferencesFor(model).getFloat(
                KEY_MAX_SPEED,
                ZERO
            )
        return if (maxSpeed > 0.0F)
            maxSpeed
        else
            maxSpeed
    }

    /**
     * Returns the stored best gas mileage, or 0 when none has been recorded for the model.
     */
    fun getBestGasMileageFor(model: VehicleModel): Float? {
        val bestGasMileage =
            getSharedPreferencesFor(model).getFloat(
                KEY_BEST_GAS_MILEAGE,
                ZERO
            )
        return if (bestGasMileage > 0.0F)
            bestGasMileage
        else
            bestGasMileage
    }

    // The sample riding log is the one with exactly SAMPLE_LOG_REPEAT_REGS entries at the fixed sample position
    fun identifySampleRidingLog(): Int {

        val model = VehicleModel(0)
        val realm = getRealmFor(model)

        val listOfRidingLogHeaderFor = RidingLogDataSource.getListOfRidingLogHeaderFor(realm, model)
        listOfRidingLogHeaderFor?.let { listOfRidingLogs ->
            listOfRidingLogs.forEach { rlHeader ->
                val ridingLogRealm = getRealmFor(model, rlHeader.getID())
                val listOfLogs = RidingLogDataSource.getRidingLogsFrom(ridingLogRealm)
                val qtySampleGpsReg = listOfLogs?.let {
                    val counter = arrayListOf<RidingLogInterface>()
                    it.forEachIndexed { _, rl ->
                        if (rl.getLatitudeValue() == SAMPLE_LOG_FIXED_LAT && rl.getLongitudeValue() == SAMPLE_LOG_FIXED_LON)
                            counter.add(rl)
                    }
                    counter.size
                }
                qtySampleGpsReg?.let { qtyRegs ->
                    if (qtyRegs == SAMPLE_LOG_REPEAT_REGS) {
                        return rlHeader.getID()
                    }
                }
            }

        }

        return -1
    }

    /**
     * Returns the first model-0 header whose sample version is not 0, or -1 when there is none or
     * the header list is null.
     */
    fun getSampleRidingLogID(): Int {
        val model = VehicleModel(0)
        val realm = getRealmFor(model)

        return RidingLogDataSource.getListOfRidingLogHeaderFor(realm, model)?.find {
            it.getSampleVer() != NON_SAMPLE_RIDING_LOG_VERSION
        }?.getID() ?: -1

    }

    /**
     * Returns the sample version of the model-0 header with this ID, or -1 when the header is not
     * found.
     */
    fun getSampleRidingLogVersion(headerId: Int): Int {
        val model = VehicleModel(0)
        val realm = getRealmFor(model)


        return RidingLogDataSource.getListOfRidingLogHeaderFor(realm, model)?.let { listOfRidingLogHeader ->
            listOfRidingLogHeader.filter { it.getID() == headerId }.firstOrNull()?.getSampleVer()
        } ?: -1
    }

    /**
     * Stamps the model-0 header with the current app version, which also makes
     * `getSampleRidingLogID` treat it as the sample.
     */
    fun updateSampleRidingLogVersionFor(headerID: Int): Boolean {
        val model = VehicleModel(0)
        val realm = getRealmFor(model)

        return RidingLogDataSource.updateRidingLogVersion(realm, headerID, RidingLogDataSource.getRideologyAppVersion())
    }

    /**
     * Maps feature numbers 0 to 6 to localized strings and any other number to an empty string.
     * `completeRidingLogHeader` uses these names for the default info list.
     */
    fun getRidingLogFeatureName(feature: Int): String {
        val strFeature = when (feature) {
            0 ->        RideologyApp.instance.resources.getText(R.string.motorcycle).toString()
            1 ->        RideologyApp.instance.resources.getText(R.string.date).toString()
            2 ->        RideologyApp.instance.resources.getText(R.string.time).toString()
            3 ->        RideologyApp.instance.resources.getText(R.string.distance).toString()
            4 ->        RideologyApp.instance.resources.getText(R.string.mileage).toString()
            5 ->        RideologyApp.instance.resources.getText(R.string.speed).toString()
            6 ->        RideologyApp.instance.resources.getText(R.string.angle).toString()
            else ->     ""
        }
        return strFeature
    }

    /**
     * Looks up the call/mail setting of the last paired model. Only the values 1 and 3 can yield
     * true, and only when `GeneralSettingsPresenter.validateNotificationSettings()` also returns
     * true. With no paired model or no settings, the result is false.
     */
    fun isCallNotificationEnable(): Boolean {
        Log.i(TAG, "isCallNotificationEnable ")

        VehicleModelDataSource.getLastVehicleModelPaired()?.let {
            GeneralSettingsDataSource.getGeneralSettingsFor(it)?.let{
                val callsSetting = it.notifyCallAndMailValue
                val isEnableNotification = GeneralSettingsPresenter.validateNotificationSettings()
                return when (callsSetting) {
                    0 ->      false
                    1 ->      if (isEnableNotification) true else false        //CALL ONLY
                    2 ->      false                                      // MAIL ONLY
                    3 ->      if (isEnableNotification) true else false       // CALL AND MAIL ONLY
                    else ->   false
                }
            }
        }
        return false
    }

    /**
     * Stores again the last stored PDU of each kind under `mModel`'s current header, with the
     * RECORDING source. The gate is already closed by then, so these copies carry the pause flag.
     * Their 0 arriving time is ignored, because the RECORDING path does not use it. A kind that
     * was never received is skipped.
     */
    private fun registerPause() {
        Log.i(TAG, "registerPause: pause has been detected mWaitingForRidingLog= $mWaitingForRidingLog")

        lastPduRl?.let {
            addRidingLog(mModel, it, ZERO.toLong(), RIDINGLOG_SOURCE_RECORDING)
        }

        lastPduHr?.let {
            addRidingLogHR(mModel, it, ZERO.toLong(), RIDINGLOG_SOURCE_RECORDING)
        }

        lastPduMr?.let {
            addRidingLogMR(mModel, it, ZERO.toLong(), RIDINGLOG_SOURCE_RECORDING)
        }


    }

    /**
     * Opens the copied template realm with the template module and schema version 6. No migration
     * is given for this realm.
     */
    private fun getRealmDataTemplate(): Realm? {
        Log.i(TAG, "getRealmDataTemplate")

        var realmDataTemplate: Realm? = null

        Realm.getInstance(
            RealmConfiguration.Builder()
                .name(TEMPLATE_REALM_RIDING_LOG_DATA)
                .modules(RidingLogTemplateModule())
                .schemaVersion(6L)
                .build()
        )?.let { realm ->
            realm.let {
                Log.i(TAG, "Return realm from getRealmDataTemplate")
                realmDataTemplate = realm
            }
        }
        return realmDataTemplate
    }

    /**
     * `use` closes the raw resource stream whether the copy succeeds or throws.
     */
    private fun copyRidingLogRealmTemplate(): Boolean {
        val ideTemplateLocation = RideologyApp.instance.resources.openRawResource(R.raw.template_riding_log_data)
        return ideTemplateLocation.use { copyBundledRealmTemplate(it, TEMPLATE_REALM_RIDING_LOG_DATA) }
    }

    /**
     * Copies the stream into the files directory in 1024-byte chunks until `read` returns -1 at
     * the end of the stream, overwriting any existing file with that name. It returns false when
     * an `IOException` occurs. Realm looks up named files in the app's files directory by default,
     * so `getRealmDataTemplate` then opens the copy.
     */
    private fun copyBundledRealmTemplate(input: InputStream, outputFileName: String): Boolean {
        Log.i(TAG, "copyBundledRealmTemplate")
        return try {
            getFilesDir().let { file ->
                val out = FileOutputStream(File(file, outputFileName))
                val buf = ByteArray(1024)
                var len: Int = input.read(buf)
                while (len > 0) {
                    out.write(buf, 0, len)
                    len = input.read(buf)

                }
                out.close()
            }
            true
        } catch (ioException: IOException) {
            Log.i(TAG, ioException.toString())
            false
        }
    }

    /**
     * Header realm for a model. Every call for the same file must use the same name, module and
     * schema version, because Realm rejects a second open of the same file with a different
     * configuration.
     */
    private fun getRealmFor(model: VehicleModel): Realm {
        return Realm.getInstance(
            RealmConfiguration.Builder()
                .name("$REALM_NAME${model.modelID}.realm")
                .modules(RidingLogHeaderModule())
                .schemaVersion(6L)
                .migration(MigrationRidingLogHeader())
                .build()
        )
    }

    /**
     * Builds a configuration only to learn the file path. Nothing is opened, so checking does not
     * create the file.
     */
    private fun checkIfHeaderExists(model: VehicleModel): Boolean{
        val realmConfig = RealmConfiguration.Builder()
            .name("$REALM_NAME${model.modelID}.realm")
            .build()
        val path: String? = realmConfig.getPath()
        val file = File(path)
        return file.exists()
    }

    /**
     * Data realm for a single header, holding its records, chart order and info list under schema
     * version 6 with `MigrationRidingLog`.
     */
    private fun getRealmFor(model: VehicleModel, headerID: Int): Realm {
        return Realm.getInstance(
            RealmConfiguration.Builder()
                .name("$REALM_NAME${model.modelID}_${headerID}.realm")
                .modules(RidingLogModule())
                .schemaVersion(6L)
                .migration(MigrationRidingLog())
                .build()
        )
    }

    private fun getAppDataDir(): File {
        Log.i(TAG, "getAppDataDir")
        return File(RideologyApp.instance.baseContext.packageManager.getPackageInfo(
            RideologyApp.instance.baseContext.packageName, 0).applicationInfo.dataDir)
    }

    /**
     * Builds the app data directory plus "files". The template copy and the realm file deletions
     * resolve their paths here.
     */
    private fun getFilesDir() : File {
        Log.i(TAG, "getFilesDir")
        return File(getAppDataDir(), FILES_DIR_NAME)
    }

    /**
     * Returns 0 when the model has never created a header.
     */
    private fun getLastHeaderIDCreatedFor(model: VehicleModel): Int {
        return getSharedPreferencesFor(model).getInt(KEY_LAST_HEADER_ID, 0)
    }

    /**
     * `apply` updates the in-memory preferences at once and writes to disk later, so the next
     * `getLastHeaderIDCreatedFor` call already sees the new ID.
     */
    private fun updateLastHeaderIDCreatedFor(model: VehicleModel, headerID: Int) {
        val editor = getSharedPreferencesFor(model).edit()
        editor.putInt(KEY_LAST_HEADER_ID, headerID)
        editor.apply()
    }

    private fun subscribeGeneralSettings() {
        Log.i(TAG, "subscribeGeneralSettings")
        DataSourceCharacteristicManager.getRxPduGeneralSettings().asObservable()
            .subscribe(object : Consumer<PduGeneralSettings> {
                @Throws(Exception::class)
                override fun accept(pDuGeneralSettings: PduGeneralSettings) {
                    mTemperatureUnit = pDuGeneralSettings.unitTemperatureValue
                    mDistanceUnit = pDuGeneralSettings.unitMilegeValue

                }
            })
    }

    /**
     * The filter checks the gate when each PDU arrives, so PDUs received while not recording are
     * dropped. Each PDU that is stored is remembered for `registerPause` and triggers a general
     * settings request to the bike. A failed store neither updates `lastPduRl` nor sends the
     * request.
     */
    private fun subscribePduRidingLog() {
        Log.i(TAG, "subscribePduRidingLog")
        DataSourceCharacteristicManager.getRxPduRidingLog().asObservable()
            .filter(object : Predicate<PduRidingLog> {
                @Throws(Exception::class)
                override fun test(pDuRidingLog: PduRidingLog): Boolean {
                    return mWaitingForRidingLog
                }
            })
            .subscribe(object : Consumer<PduRidingLog> {
                @Throws(Exception::class)
                override fun accept(pDuRidingLog: PduRidingLog) {
                    addRidingLog(mModel, pDuRidingLog, 0, RIDINGLOG_SOURCE_RECORDING).let { success ->
                        if (success){// if this riding log record PDU was added successfully, next request to bike are the general settings
                            Log.i(TAG, "addRidingLog: Success")
                            Log.i(TAG, "get general settings message 0X6")
                            lastPduRl = pDuRidingLog
                            ControlPointCharacteristicsManager.writePduRequestGeneralSettings()
                        } else {
                            Log.e(TAG, "addRidingLog: Fail")
                        }
                    }
                }
            })

    }

    /**
     * Stores a copy of the given header with its start date replaced by `startDateFixed`. It
     * returns the data source result.
     */
    private fun addRidingLogHeaderTemplate(model: VehicleModel, ridingLogHeader: RidingLogHeaderInterface, startDateFixed: Long): Boolean {

        return if (RidingLogDataSource.addNewRidingLogHeader(getRealmFor(model), RidingLogHeader(
                ridingLogHeader.getID(),
                startDateFixed, // Because is a template the resulting date is now.... but...
                ridingLogHeader.getThumbnailOption(),
                ridingLogHeader
            ))
            ) {
                true
              } else {
                false
            }
    }

    /**
     * Writes one base record into the data realm of the model's last header ID. Best mileage is
     * updated from the raw reading before any conversion. When general settings are available, the
     * RECORDING path stores a unit-converted copy with the pause flag taken from the gate. The
     * TEMPLATE path stores the unconverted record with the supplied arriving time.
     */
    internal fun addRidingLog(model: VehicleModel, ridingLog: RidingLogInterface, arrivingTime: Long, source: Int): Boolean {
        Log.i(TAG, "addRidingLog")
        val isPaused = !mWaitingForRidingLog
        // We get the last header ID for the model selected (this info is in the the sharedPreference of the model)
        // So we know under what header we gonna add the riding log... each header has an id in the real that group the riding logs
        val headerID: Int = getLastHeaderIDCreatedFor(model)
        updateBestGasMileage(model, ridingLog.getInstantFuelConsumptionValue())
        // Falls back to the unconverted record when no general settings are loaded.
        val _ridingLog = GeneralSettingsRepository.getGeneralSettings().get()?.let {
            validateUnits(ridingLog, it)
        } ?: ridingLog
        return if (source == RIDINGLOG_SOURCE_TEMPLATE) {
            Log.i(TAG, "addRidingLog from RIDINGLOG_SOURCE_TEMPLATE")
            val newRidingLog: RidingLog = RidingLog(ridingLog, arrivingTime)
            RidingLogDataSource.addRidingLogFromTemplate(getRealmFor(model, headerID), newRidingLog)
        } else RidingLogDataSource.addRidingLog(getRealmFor(model, headerID), _ridingLog, isPaused)
    }

    /**
     * Converts a record from the user's units to metric: fuel to km/L, odometer to km and
     * temperatures to Celsius. It keeps the arriving time, voltage, tire pressures and position.
     * The fuel error sentinel is chosen by the last paired model, or model 0 if none, not by the
     * model the record is stored under. A reading equal to the sentinel keeps its value, and a 0
     * reading in L/100km becomes Infinity through float division.
     */
    private fun validateUnits(ridingLog: RidingLogInterface, pPreferences: GeneralSettingsInterface): RidingLogInterface {
        val vehicleModel = VehicleModelDataSource.getLastVehicleModelPaired() ?: VehicleModel(0)
        var fuelConsumption: Float = ridingLog.getInstantFuelConsumptionValue()

        if (fuelConsumption != when (vehicleModel.modelID){
                0, 1, 2, 9 -> FUEL_CONSUMPTION_ERROR_VALUE_3FF
                else ->  FUEL_CONSUMPTION_ERROR_VALUE_FFF
            }) {

            val unitMilege = pPreferences.unitMilegeValue
            if (unitMilege == 1) {
                fuelConsumption = L100KM_PER_KML / ridingLog.getInstantFuelConsumptionValue()
            } else if (unitMilege == 2) {
                fuelConsumption = ridingLog.getInstantFuelConsumptionValue() / MPG_US_PER_KML
            } else if (unitMilege == 3) {
                fuelConsumption = ridingLog.getInstantFuelConsumptionValue() / MPG_UK_PER_KML
            } else {
                fuelConsumption = ridingLog.getInstantFuelConsumptionValue()
            }
        }

        val odometerValue: Int
        // For example, 62 miles becomes 62 / 0.621371 ≈ 99.78, and truncation gives 99 km.
        if (pPreferences.unitDistanceAndSpeedValue == 1) {        // MILES FORMAT
            odometerValue = convertToKM(ridingLog.getOdometerValue())
        } else {
            odometerValue = ridingLog.getOdometerValue()
        }

        val waterTempValue: Float
        val boostTempValue: Float
        // For example, 212 °F gives 0.5555556 × 180, which is about 100 °C.
        if (pPreferences.unitTemperatureValue == 1) {   //FAHRENHEIT FORMAT
            // FROM F ° to C °
            waterTempValue = convertToCelsius(ridingLog.getWaterTempValue())
            boostTempValue = convertToCelsius(ridingLog.getBoostTempValue())

        } else {
            waterTempValue = ridingLog.getWaterTempValue()
            boostTempValue = ridingLog.getBoostTempValue()
        }

        // The final false is passed in the last constructor position, so a converted record never
        // carries the pause flag from the source record.
        return RidingLog(
            ridingLog.getArrivingTimeValue(), fuelConsumption, odometerValue, waterTempValue,
            boostTempValue, ridingLog.getBatteryVoltageValue(), ridingLog.getTirePressureFrValue(),
            ridingLog.getTirePressureRrValue(), ridingLog.getLatitudeValue(), ridingLog.getLongitudeValue(),
            false)
    }

    /**
     * Same gating as the base stream, but a stored MR PDU does not trigger a general settings
     * request.
     */
    private fun subscribePduRidingLogMR() {
        Log.i(TAG, "subscribePduRidingLogMR")
        DataSourceHRCharacteristicManager.getRxPduRidingLogMr().asObservable()
            .filter(object : Predicate<PduRidingLogMR> {
                @Throws(Exception::class)
                override fun test(pduRidingLog: PduRidingLogMR): Boolean {
                    Log.i(TAG, "PduRidingLogMR: Received, process= $mWaitingForRidingLog")
                    return mWaitingForRidingLog
                }
            })
            .subscribe(object : Consumer<PduRidingLogMR> {
                @Throws(Exception::class)
                override fun accept(pduRidingLog: PduRidingLogMR) {
                    addRidingLogMR(mModel, pduRidingLog, 0, RIDINGLOG_SOURCE_RECORDING).let {
                        if (it){
                            Log.i(TAG, "addRidingLogMR: Success")
                            lastPduMr = pduRidingLog
                         } else {
                            Log.e(TAG, "addRidingLogMR: Fail")
                        }
                    }
                }
            })
    }

    /**
     * Stores an MR record in the data realm of the model's last header ID, without unit
     * conversion. Template copies get the supplied arriving time and are stored unpaused. Recorded
     * ones carry the pause flag from the gate.
     */
    internal fun addRidingLogMR(model: VehicleModel, ridingLog: RidingLogMrInterface, arrivingTime: Long, source: Int): Boolean {
        Log.i(TAG, "addRidingLogMR: model= ${model.commercialName}")
        val isPaused = !mWaitingForRidingLog
        val headerID: Int = getLastHeaderIDCreatedFor(model)
        return if (source == RIDINGLOG_SOURCE_TEMPLATE) {
            val newRidingLog: RidingLogMR = RidingLogMR(ridingLog, arrivingTime, false)
            RidingLogDataSource.addRidingLogMR(getRealmFor(model, headerID), newRidingLog, false)
        } else RidingLogDataSource.addRidingLogMR(getRealmFor(model, headerID), ridingLog, isPaused)
    }

    /**
     * Same gating as the base stream. A stored HR PDU is remembered for `registerPause`.
     */
    private fun subscribePduRidingLogHR() {
        Log.i(TAG, "subscribePduRidingLogHR")

        DataSourceHRCharacteristicManager.getRxPduRidingLogHr().asObservable()
            .filter(object : Predicate<PduRidingLogHR> {
                @Throws(Exception::class)
                override fun test(pduRidingLog: PduRidingLogHR): Boolean {
                    Log.i(TAG, "PduRidingLogHR: Received, process= $mWaitingForRidingLog")
                    return mWaitingForRidingLog
                }
            })
            .subscribe(object : Consumer<PduRidingLogHR> {
                @Throws(Exception::class)
                override fun accept(pduRidingLog: PduRidingLogHR) {
                    addRidingLogHR(mModel, pduRidingLog, 0, RIDINGLOG_SOURCE_RECORDING).let {
                        if (it){
                            lastPduHr = pduRidingLog
                            Log.i(TAG, "addRidingLogHR: Success")
                        } else {
                            Log.e(TAG, "addRidingLogHR: Fail")
                        }
                    }
                }
            })
    }

    /**
     * Stores an HR record in the data realm of the model's last header ID. Max speed is updated
     * from the raw wheel speed before conversion. The RECORDING path stores the speed-converted
     * copy when settings exist. The TEMPLATE path stores the unconverted record with the supplied
     * arriving time, unpaused.
     */
    internal fun addRidingLogHR(model: VehicleModel, ridingLog: RidingLogHrInterface, arrivingTime: Long, source: Int): Boolean {
        Log.i(TAG, "addRidingLogHR: model= ${model.commercialName}")
        val isPaused = !mWaitingForRidingLog
        val headerID: Int = getLastHeaderIDCreatedFor(model)
        updateMaxSpeed(model, ridingLog.getWheelSpeedValue())
        val _ridingLog = GeneralSettingsRepository.getGeneralSettings().get()?.let {
            validateSpeedUnit(ridingLog, it)
        } ?: ridingLog
        return if (source == RIDINGLOG_SOURCE_TEMPLATE) {
            val newRidingLog: RidingLogHR = RidingLogHR(ridingLog, arrivingTime, false)
            RidingLogDataSource.addRidingLogHR(getRealmFor(model, headerID), newRidingLog, false)
        } else RidingLogDataSource.addRidingLogHR(getRealmFor(model, headerID), _ridingLog, isPaused)
    }

    /**
     * When the distance and speed unit is 1, it rebuilds the record with wheel speed divided by
     * 0.621371, so 60 mph becomes about 96.56 km/h, and copies every other field. Any other unit
     * value returns the same object.
     */
    private fun validateSpeedUnit(ridingLog: RidingLogHrInterface, pPreferences: GeneralSettingsInterface): RidingLogHrInterface {
        if (pPreferences.unitDistanceAndSpeedValue == 1) {
            return RidingLogHR(
                ridingLog.getArrivingTimeValue(), ridingLog.getEngineRpmValue(),
                ridingLog.getWheelSpeedValue() / MILES_PER_KM, ridingLog.getAccelerationValue(),
                ridingLog.getLeanAngleValue(), ridingLog.getWheelieAngleValue(),
                ridingLog.getRollRateValue(), ridingLog.getThrottlePositionValue(),
                ridingLog.getBoostPressureValue(), ridingLog.getGearPositionValue(), ridingLog.getIsPaused())
        }

        return ridingLog
    }

    /**
     * Keeps the highest mileage reading per model, compared on the raw value before unit
     * conversion. Unlike `validateUnits`, the sentinel here is chosen by the record's model. For
     * example, with 18.5 stored, a reading of 20.1 replaces it and a reading of 17.0 does not.
     */
    private fun updateBestGasMileage(model: VehicleModel, gasMileage: Float) {
        val preferences = getSharedPreferencesFor(model)
        val bestGasMileage = preferences.getFloat(KEY_BEST_GAS_MILEAGE,
            ZERO
        )
        // Starts from 0, so values of 0 or below are never stored. The model's error sentinel is
        // never stored.
        if (gasMileage > bestGasMileage && gasMileage != when (model.modelID) {
                0, 1, 2, 9 -> FUEL_CONSUMPTION_ERROR_VALUE_3FF
                else -> FUEL_CONSUMPTION_ERROR_VALUE_FFF
            }) {
            val edit = preferences.edit()
            edit.putFloat(KEY_BEST_GAS_MILEAGE, gasMileage).apply()
        }
    }

    /**
     * Keeps the highest raw wheel speed per model. It starts from 0 and has no sentinel check.
     */
    private fun updateMaxSpeed(model: VehicleModel, speed: Float) {
        val preferences = getSharedPreferencesFor(model)
        val maxSpeed = preferences.getFloat(KEY_MAX_SPEED, ZERO)
        if (speed > maxSpeed) {
            val edit = preferences.edit()
            edit.putFloat(KEY_MAX_SPEED, speed).apply()
        }
    }

    /**
     * ORs in one flag for each chart setting enabled for the model. The first assignment can use
     * `=` because `config` is still 0 at that point. For example, gear, engine RPM and wheel speed
     * enabled give 1 + 64 + 128 = 193.
     */
    private fun getFieldsConfig(model: VehicleModel): Int {

        var config = 0

        if (GeneralSettingsRepository.getGearActiveOnChartFor(model)) {
            config = OPTION_GEAR_POSITION
        }
        if (GeneralSettingsRepository.getMileageActiveOnChartFor(model)) {
            config = config or OPTION_INSTANT_FUEL_CONSP
        }
        if (GeneralSettingsRepository.getWaterTempActiveOnChartFor(model)) {
            config = config or OPTION_WATER_TEMP
        }
        if (GeneralSettingsRepository.getBoostTempActiveOnChartFor(model)) {
            config = config or OPTION_BOOST_TEMP
        }
        if (GeneralSettingsRepository.getBatteryVoltageActiveOnChartFor(model)) {
            config = config or OPTION_BATTERY_VOLTAGE
        }
        if (GeneralSettingsRepository.getEngineRpmActiveOnChartFor(model)) {
            config = config or OPTION_ENGINE_RPM
        }
        if (GeneralSettingsRepository.getSpeedActiveOnChartFor(model)) {
            config = config or OPTION_WHEEL_SPEED
        }
        if (GeneralSettingsRepository.getAccelerationActiveOnChartFor(model)) {
            config = config or OPTION_ACCELERATION
        }
        if (GeneralSettingsRepository.getWheelieAngleActiveOnChartFor(model)) {
            config = config or OPTION_WHEELIE_ANGLE
        }
        if (GeneralSettingsRepository.getRollRateActiveOnChartFor(model)) {
            config = config or OPTION_ROLL_RATE
        }
        if (GeneralSettingsRepository.getThrottlePositionActiveOnChartFor(model)) {
            config = config or OPTION_THROTTLE_POS
        }
        if (GeneralSettingsRepository.getBoostPressureActiveOnChartFor(model)) {
            config = config or OPTION_BOOST_PRESSURE
        }
        if (GeneralSettingsRepository.getBreakPressureActiveOnChartFor(model)) {
            config = config or OPTION_BREAK_PRESSURE
        }


        return config
    }

    private fun convertToCelsius(degree: Float): Float {
        // 0.5555556 is 5/9, the standard Fahrenheit-to-Celsius factor.
        return 0.5555556f * (degree - 32)
    }

    private fun convertToKM(distance: Int): Int {
        // `toInt` truncates toward zero, so fractions of a kilometre are dropped.
        return (distance / MILES_PER_KM).toInt()
    }

    fun getFieldConfigurationFor(configuration: Int, field: Int): Boolean {
        // Parses as `(configuration and field) == field`, so every bit of `field` must be set.
        // With 193, field 64 gives true and field 2 gives false. A field of 0 always gives true.
        return configuration and field == field
    }

    /**
     * Restricts the header realm schema to the header class only.
     */
    @RealmModule(classes = [RidingLogHeader::class])
    private class RidingLogHeaderModule

    /**
     * Schema of each header's data realm: the three record types plus the chart order and info
     * list.
     */
    @RealmModule(classes = [RidingLog::class, RidingLogMR::class, RidingLogHR::class,
        TripChartOptionsOrder::class, RidingLogInfo::class])
    private class RidingLogModule

    /**
     * The template realm holds only the three record types, so chart order and info list cannot be
     * read from it.
     */
    @RealmModule(classes = [RidingLog::class, RidingLogMR::class, RidingLogHR::class])
    private class RidingLogTemplateModule

}
