package com.tordevo.kawasaki.rideology.data.entities.riding_log

/**
 * All three members are non-null, unlike the nullable IDs in the settings interfaces.
 */
interface RidingLogInfoInterface {
    val ID: Int
    val infoName: String
    val infoPosition: Int
}
