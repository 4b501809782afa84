/*
 * Holds the last assigned array of status-bar notifications, which NotificationReceiver reads for
 * its category counts. Also passes ANCS byte payloads directly to BLEManager for writing.
 */
package com.tordevo.kawasaki.rideology.data.repositories.notification_center

import android.service.notification.StatusBarNotification
import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager

object NotificationRepository {
    private const val TAG = "NotificationRepository"
    const val NOTIFY_CATEGORY_ON = 1
    const val NOTIFY_CATEGORY_OFF = 0

    /**
     * Null until assigned; the receiver treats null as no notifications.
     */
    var notificationList: Array<StatusBarNotification>? = null

    fun sendANCSNotification(notification: ByteArray) {
        Log.i(TAG, "sendANCSNotification")
        BLEManager.writeANCS(notification)
    }
}
