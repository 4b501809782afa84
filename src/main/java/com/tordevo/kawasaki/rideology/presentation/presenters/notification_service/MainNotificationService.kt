/*
 * Runs as a foreground service that, on creation, registers a notification channel, shows its own
 * notification through startForeground on Android O and later, and then starts NotificationService
 * using the application context. A client that binds gets a local binder whose getService returns
 * this same instance, so it can call the service directly. onStartCommand returns START_STICKY, so
 * if the system kills the service it may recreate it, which runs onCreate and this startup
 * sequence again.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.notification_service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp

class MainNotificationService : Service() {
    private val binder: MainNotificationServiceBinder = MainNotificationServiceBinder()

    /**
     * getService returns the enclosing instance through this@MainNotificationService, so the
     * binder hands out a direct object reference rather than a remote interface.
     */
    inner class MainNotificationServiceBinder : Binder() {
        fun getService(): MainNotificationService {
            return this@MainNotificationService
        }
    }

    companion object {
        private const val TAG = "MainNotificationService"
        /**
         * Passed to startForeground, which rejects an id of zero, so this must stay nonzero.
         */
        private const val FOREGROUND_NOTIFICATION_ID = 2
        private const val CHANNEL_ID = "NotificationServiceChannel"
        private const val CHANNEL_NAME = "Notification Service Channel"
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate")

        // The channel is created and the service put in the foreground before NotificationService
        // is launched.
        createNotificationChannel()
        startNotificationService()
    }

    override fun onBind(intent: Intent): MainNotificationServiceBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        // The true argument also removes the foreground notification from the status bar.
        stopForeground(true)
        stopSelf()
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26, so on older versions no channel is made
        // and startForeground is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(serviceChannel)

            val notification: Notification =
                NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.device_bike)
                    .setContentTitle(
                        RideologyApp.instance.resources.getText(R.string.notificationServiceTitle)
                            .toString()
                    )
                    .setContentText(
                        RideologyApp.instance.resources.getText(R.string.notificationServiceText)
                            .toString()
                    )
                    .setAutoCancel(true)
                    .build()

            // The notification text comes from the resources of RideologyApp.instance, not from
            // this service's own context.
            startForeground(FOREGROUND_NOTIFICATION_ID, notification)
        }
    }

    private fun startNotificationService() {
        val serviceIntent = Intent(application, NotificationService::class.java)
        Log.i(TAG, "Starting the service")
        // Starting NotificationService rather than binding to it leaves it to run on its own
        // START_STICKY lifecycle.
        application.startService(serviceIntent)
    }
}
