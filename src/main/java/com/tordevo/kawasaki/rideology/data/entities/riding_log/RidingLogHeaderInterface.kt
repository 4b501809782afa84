package com.tordevo.kawasaki.rideology.data.entities.riding_log

import java.util.Date

/**
 * All members are non-null, so implementers must supply a String even when there is no thumbnail
 * path.
 */
interface RidingLogHeaderInterface {
    val ID: Int
    val tripName: String
    val startDate: Date
    val endDate: Date
    val clusterName: String
    val totalDistanceKm: Double
    val minutesDuration: Int
    val fieldsConfiguration: Int
    fun getIsOldLog(): Boolean
    val sampleVer: Int
    val modelID: Int
    val customThumbnailPath: String
    val mapThumbnailPath: String
    val thumbnailOption: Int
}
