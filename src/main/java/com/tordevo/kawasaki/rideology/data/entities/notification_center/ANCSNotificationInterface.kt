package com.tordevo.kawasaki.rideology.data.entities.notification_center

interface ANCSNotificationInterface {
    /**
     * The event ID is a function rather than a property, and every member may be null.
     */
    fun geteventId(): Int?
    val flags: Int?
    val categoryID: Int?
    val categoryCount: Int?
    val notificationUID: Int?
}
