/*
 * Listens to the system status bar and forwards each posted or removed notification as an in-app
 * broadcast, then refreshes NotificationRepository with a snapshot of all active notifications. On
 * creation it registers a NotificationReceiver for that same broadcast action and subscribes
 * CallStateListener to call-state changes. onDestroy undoes both registrations, so onCreate must
 * have run first. The receiver is kept in the companion object, so it is shared across service
 * instances.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.notification_service

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.tordevo.kawasaki.rideology.data.repositories.notification_center.CallStateListener
import com.tordevo.kawasaki.rideology.data.repositories.notification_center.NotificationReceiver
import com.tordevo.kawasaki.rideology.data.repositories.notification_center.NotificationRepository

class NotificationService : NotificationListenerService() {
    override fun onCreate() {
        super.onCreate()

        Log.i(TAG, "onCreate")

        initTelephonyManagerAndReceiver()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand: ")
        return START_STICKY
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        // Uses the receiver stored by initTelephonyManagerAndReceiver in onCreate.
        unregisterReceiver(mReceiver)
        val tm = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // LISTEN_NONE stops the call-state callbacks that onCreate turned on for the same listener
        // object.
        tm.listen(CallStateListener, PhoneStateListener.LISTEN_NONE)
        stopSelf()
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        Log.i(TAG, "onNotificationPosted: ")
        val intent = Intent("jp.co.khi.NOTIFICATION_LISTENER")
        // Restricting the intent to this package means only this app's receivers, such as the one
        // registered in onCreate, get it.
        intent.setPackage(packageName)
        intent.putExtra(NOTIFICATION_ACTION, NOTIFICATION_ACTION_POSTED)
        intent.putExtra(NOTIFICATION_PACKAGE, sbn?.packageName)
        // The post time is sent as the notification id; if sbn is null, both the package and id
        // extras are null.
        intent.putExtra(NOTIFICATION_ID, sbn?.postTime)
        sendBroadcast(intent)

        // The repository is refreshed after the broadcast is sent, so a receiver that reads it at
        // once may still see the previous list.
        getActiveBarNotifications()

        super.onNotificationPosted(sbn)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        Log.i(TAG, "onNotificationRemoved: ")
        val intent = Intent("jp.co.khi.NOTIFICATION_LISTENER")
        intent.setPackage(packageName)
        intent.putExtra(NOTIFICATION_ACTION, NOTIFICATION_ACTION_REMOVED)
        intent.putExtra(NOTIFICATION_PACKAGE, sbn?.packageName)
        intent.putExtra(NOTIFICATION_ID, sbn?.postTime)
        sendBroadcast(intent)

        getActiveBarNotifications()

        super.onNotificationRemoved(sbn)
    }

    override fun getActiveNotifications(): Array<StatusBarNotification> {
        Log.i(TAG, "getActiveNotifications: ")
        return super.getActiveNotifications()
    }

    /**
     * Replaces NotificationRepository.notificationList with the whole current array; when
     * activeNotifications is null the list is left unchanged.
     */
    private fun getActiveBarNotifications() {
        Log.i(TAG, "getActiveBarNotifications: ")
        val barNotifications = this.activeNotifications
        if (barNotifications != null) {
            Log.i(TAG, "Active Notifications= $barNotifications")
            NotificationRepository.notificationList = barNotifications
        }
    }

    private fun initTelephonyManagerAndReceiver() {

        Log.i(TAG, "initTelephonyManagerAndReceiver ")

        val filter = IntentFilter()

        val tm = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        mReceiver = NotificationReceiver()

        filter.addAction("jp.co.khi.NOTIFICATION_LISTENER")

        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from this app.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED)

        tm.listen(CallStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    companion object {
        const val TAG = "NotificationService"

        private const val NOTIFICATION_ACTION = "notification_action"
        private const val NOTIFICATION_PACKAGE = "notification_package"
        private const val NOTIFICATION_ID = "notification_id"

        /**
         * Action codes sent under NOTIFICATION_ACTION: 0 for posted, 1 for removed.
         */
        private const val NOTIFICATION_ACTION_POSTED = 0
        private const val NOTIFICATION_ACTION_REMOVED = 1

        /**
         * Assigned in initTelephonyManagerAndReceiver and read in onDestroy.
         */
        private var mReceiver: NotificationReceiver? = null
    }
}
