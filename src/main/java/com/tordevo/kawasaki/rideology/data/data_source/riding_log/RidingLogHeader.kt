/*
 * Stores the summary of one riding log as a Realm object and exposes it through the
 * RidingLogHeaderInterface getters. The primary constructor's defaults describe a log that starts
 * now and has no end time. The secondary constructors copy every field from another header and
 * replace one or two of them: the name, the thumbnail option, the custom thumbnail path, or the id
 * and start time. Those copies read the end through getEndDate, so a source with no end time gives
 * a copy whose end equals the source's start. Dates and duration are worked out on read from the
 * stored millisecond values.
 */
package com.tordevo.kawasaki.rideology.data.data_source.riding_log

import com.tordevo.kawasaki.rideology.data.entities.riding_log.RidingLogHeaderInterface
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * The class is open, and every constructor parameter has a default, so Kotlin emits the
 * no-argument constructor that Realm needs to create and subclass it. id is the Realm primary key
 * and defaults to INVALID_ID (0). A null endTime means no end is stored, and the getters then
 * treat the log as zero length.
 */
open class RidingLogHeader constructor(@PrimaryKey
                                       var id: Int = INVALID_ID,
                                       var startTime: Long = System.currentTimeMillis(),
                                       var endTime: Long? = null,
                                       var fileName: String = "Riding Log",
                                       var totalDistance: Double = 0.0,
                                       var advertisingName: String = "",
                                       var fieldConfiguration: Int = DEFAULT_FIELDS_CONFIG,
                                       var mapThumbnailsPath: String? = null,
                                       var customThumbnailsPath: String? = null,
                                       var thumbnailsOption: Int = THUMBNAIL_OPTION_MAP,
                                       var model: Int = 255,
                                       var sampleVersion: Int = NON_SAMPLE_RIDING_LOG_VERSION,
                                       var isOldLog: Boolean = false ) : RealmObject(), RidingLogHeaderInterface {

    /**
     * KEY_ID and KEY_START_TIME equal the property names id and startTime, so they must change
     * together with those fields wherever they are used as field names.
     */
    companion object {
        const val KEY_ID = "id"
        const val KEY_START_TIME = "startTime"
        const val INVALID_ID = 0

        const val NON_SAMPLE_RIDING_LOG_VERSION = 0

        const val FEATURE_MOTORCYCLE = 0
        const val FEATURE_DATE = 1
        const val FEATURE_TIME = 2
        const val FEATURE_DISTANCE = 3
        const val FEATURE_MILEAGE = 4
        const val FEATURE_SPEED = 5
        const val FEATURE_ANGLE = 6

        const val DEFAULT_FIELDS_CONFIG = 3673

        const val THUMBNAIL_OPTION_MAP = 1
        const val THUMBNAIL_OPTION_CUSTOM = 2
    }

    /**
     * Copies log with only the thumbnail option replaced. endTime comes from getEndDate, so it is
     * never null in the copy.
     */
    constructor(thumbnailOption: Int, log: RidingLogHeaderInterface):this(
        id =  log.getID(),
        startTime = log.getStartDate().time,
        endTime = log.getEndDate().time,
        fileName = log.getTripName(),
        totalDistance =  log.getTotalDistanceKm(),
        advertisingName = log.getClusterName(),
        fieldConfiguration = log.getFieldsConfiguration(),
        mapThumbnailsPath = log.getMapThumbnailPath(),
        customThumbnailsPath = log.getCustomThumbnailPath(),
        thumbnailsOption = thumbnailOption,
        model = log.getModelID(),
        sampleVersion = log.getSampleVer(),
        isOldLog = log.getIsOldLog()
    )

    /**
     * Copies log under a new file name and keeps every other field, including the source's
     * thumbnail option.
     */
    constructor(fileName: String, log: RidingLogHeaderInterface):this(
        id =  log.getID(),
        startTime = log.getStartDate().time,
        endTime = log.getEndDate().time,
        fileName = fileName,
        totalDistance =  log.getTotalDistanceKm(),
        advertisingName = log.getClusterName(),
        fieldConfiguration = log.getFieldsConfiguration(),
        mapThumbnailsPath = log.getMapThumbnailPath(),
        customThumbnailsPath = log.getCustomThumbnailPath(),
        thumbnailsOption = log.getThumbnailOption(),
        model = log.getModelID(),
        sampleVersion = log.getSampleVer(),
        isOldLog = log.getIsOldLog()
    )

    /**
     * The Boolean only makes this signature differ from the (String, log) constructor above. The
     * given path becomes the custom thumbnail path, and every other field is copied.
     */
    constructor(mapPath: String, log: RidingLogHeaderInterface, mapPathChanged: Boolean):this(
        id =  log.getID(),
        startTime = log.getStartDate().time,
        endTime = log.getEndDate().time,
        fileName = log.getTripName(),
        totalDistance =  log.getTotalDistanceKm(),
        advertisingName = log.getClusterName(),
        fieldConfiguration = log.getFieldsConfiguration(),
        mapThumbnailsPath = log.getMapThumbnailPath(),
        customThumbnailsPath = mapPath,
        thumbnailsOption = log.getThumbnailOption(),
        model = log.getModelID(),
        sampleVersion = log.getSampleVer(),
        isOldLog = log.getIsOldLog()
    )

    /**
     * Copies log under a new id and start time, and resets the thumbnail option to
     * THUMBNAIL_OPTION_MAP. The end time is still the source's, so the duration runs from the new
     * start to the old end: a start of 1,000,000 ms and a source end of 1,600,000 ms give 10
     * minutes.
     */
    constructor(logID: Int, startDate: Long, log: RidingLogHeaderInterface):this(
        id =  logID,
        startTime = startDate,
        endTime = log.getEndDate().time,
        fileName = log.getTripName(),
        totalDistance =  log.getTotalDistanceKm(),
        advertisingName = log.getClusterName(),
        fieldConfiguration = log.getFieldsConfiguration(),
        mapThumbnailsPath = log.getMapThumbnailPath(),
        customThumbnailsPath = log.getCustomThumbnailPath(),
        thumbnailsOption = THUMBNAIL_OPTION_MAP,
        model = log.getModelID(),
        sampleVersion = log.getSampleVer(),
        isOldLog = log.getIsOldLog()
    )

    /**
     * Same as the constructor above, except that the caller picks the thumbnail option instead of
     * getting THUMBNAIL_OPTION_MAP.
     */
    constructor(logID: Int, startDate: Long, thumbnailOption: Int, log: RidingLogHeaderInterface):this(
        id =  logID,
        startTime = startDate,
        endTime = log.getEndDate().time,
        fileName = log.getTripName(),
        totalDistance =  log.getTotalDistanceKm(),
        advertisingName = log.getClusterName(),
        fieldConfiguration = log.getFieldsConfiguration(),
        mapThumbnailsPath = log.getMapThumbnailPath(),
        customThumbnailsPath = log.getCustomThumbnailPath(),
        thumbnailsOption = thumbnailOption,
        model = log.getModelID(),
        sampleVersion = log.getSampleVer(),
        isOldLog = log.getIsOldLog()
    )

    override fun getID(): Int {
        return id
    }

    override fun getTripName(): String {
        return fileName
    }

    override fun getStartDate(): Date {
        return Date(startTime)
    }

    /**
     * A missing end time falls back to the start, which gives a zero-length log rather than a null
     * date.
     */
    override fun getEndDate(): Date {
        return if (endTime != null) Date(endTime!!) else Date(startTime)
    }

    override fun getMinutesDuration(): Int {
        // Gives whole minutes, truncated by the integer divisions: a difference of 150,000 ms is
        // 150 s and then 2 minutes. With no end time the result is 0.
        return if (endTime != null) ((endTime  as Long - startTime) / 1000 / 60).toInt() else 0
    }

    override fun getTotalDistanceKm(): Double {
        return totalDistance
    }

    override fun getClusterName(): String {
        return advertisingName
    }

    override fun getFieldsConfiguration(): Int {
        return fieldConfiguration
    }

    override fun getMapThumbnailPath(): String? {
        return mapThumbnailsPath
    }

    override fun getCustomThumbnailPath(): String? {
        return customThumbnailsPath
    }

    override fun getThumbnailOption(): Int {
        return thumbnailsOption
    }

    override fun getModelID(): Int {
        return model
    }

    override fun getSampleVer(): Int {
        return sampleVersion
    }

    override fun getIsOldLog(): Boolean {
        return isOldLog
    }

}
