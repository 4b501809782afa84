package com.tordevo.kawasaki.rideology.presentation

import android.Manifest
import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import com.tordevo.kawasaki.rideology.AppRun
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.general_settings.GeneralSettingsDataSource
import com.tordevo.kawasaki.rideology.data.data_source.notification_center.ANCSNotification
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.presentation.presenters.notification_service.MainNotificationService
import com.tordevo.kawasaki.rideology.presentation.presenters.notification_service.NotificationService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.bike.BikeState
import standin.bike.StandInBike

/**
 * Phone notifications reach the bike: the foreground service starts the notification listener,
 * which follows the phone's calls (Robolectric's telephony) and the notifications Android posts.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneNotificationsTest {

    private val app get() = RideologyApp.instance

    @After
    fun off() = ConnScreens.switchOff()

    @Test
    fun mainNotificationServiceRunsInTheForegroundAndStartsTheListener() {
        ConnScreens.freshPhone(null)
        AppRun.start()

        val service = AppRun.served.single() as MainNotificationService
        assertFalse(shadowOf(service).isForegroundStopped)
        assertEquals(app.getString(R.string.notificationServiceTitle),
            shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toSet()
        assertEquals(setOf(NotificationService::class.java.name, MainNotificationService::class.java.name), started)
    }

    @Test
    fun incomingCallReachesTheBikeByAncs() {
        val bike = startConnected(BikeState())
        callSettingsRead()

        // the listener's registration may have told the bike of no call already
        val before = bike.ancsNotifications.size
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "600100200")
        ConnScreens.wait("call on the bike") { bike.ancsNotifications.size == before + 1 }
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE)
        ConnScreens.wait("call ended on the bike") { bike.ancsNotifications.size == before + 2 }

        val (added, removed) = bike.ancsNotifications.drop(before)
        assertEquals(listOf(ANCSNotification.ANCS_EVENT_ID_ADD, ANCSNotification.DEFAULT_FLAGS,
            ANCSNotification.ANCS_CAT_ID_INCOMING_CALL, 1), added.take(4).map { it.toInt() })
        assertEquals(ANCSNotification.ANCS_EVENT_ID_REM, removed[0].toInt())
    }

    @Test
    fun incomingCallShowsOnTheNotifyIconsOfModelsWithoutAncs() {
        val bike = startConnected(BikeState().apply { partNumber = NOTIFY_ICON_MODEL })
        callSettingsRead()

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "600100200")
        ConnScreens.wait("call icon") { bike.state.notifyIcons[INCOMING_CALL] == 1 }
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE)
        ConnScreens.wait("call icon off") { bike.state.notifyIcons[INCOMING_CALL] == 0 }
        assertTrue(bike.ancsNotifications.none { it[0].toInt() == ANCSNotification.ANCS_EVENT_ID_ADD })
    }

    @Test
    fun missedCallsMailAndSocialNotificationsPostedAndRemovedReachTheBike() {
        val bike = startConnected(BikeState().apply { partNumber = NOTIFY_ICON_MODEL })
        val posted = listOf("com.android.dialer" to MISSED_CALL, "com.google.android.gm" to MAIL, "com.whatsapp" to SOCIAL)

        for ((id, pair) in posted.withIndex()) {
            val key = shadowOf(listener).addActiveNotification(pair.first, id, Notification())
            listener.onNotificationPosted(listener.activeNotifications.first { it.key == key })
            ConnScreens.wait("${pair.first} on the bike") { bike.state.notifyIcons[pair.second] == 1 }
        }
        // one at a time: each removal's use case sends every counter, read on its own pool thread
        for (sbn in listener.activeNotifications) {
            listener.cancelNotification(sbn.key)
            listener.onNotificationRemoved(sbn)
            val icon = posted.toMap().getValue(sbn.packageName)
            ConnScreens.wait("${sbn.packageName} off") { bike.state.notifyIcons[icon] == 0 }
        }
        assertTrue(posted.all { bike.state.notifyIcons[it.second] == 0 })
    }

    /**
     * The phone knew [state]'s bike and the user allowed the app to read notifications: the app
     * reconnects to the bike at start.
     */
    private fun startConnected(state: BikeState): StandInBike {
        val bike = ConnScreens.freshPhone(state, lastBike = true)!!
        // Android 12 and later ask for this one before telling the call state (the app lists it in its manifest)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationService::class.java).flattenToString())
        AppRun.start()
        listener = ConnScreens.started(NotificationService::class.java)
        ConnScreens.wait("CONNECTED") { BLEManager.state.get() == BLEConnectionState.CONNECTED }
        return bike
    }

    /** The bike's general settings (calls notified or not) read by the app once connected. */
    private fun callSettingsRead() = ConnScreens.wait("general settings") {
        GeneralSettingsDataSource.getGeneralSettingsFor(VehicleModelDataSource.getLastVehicleModelPaired()) != null
    }

    private val phone get() = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /** The notification listener the foreground service started, as Android creates it. */
    private lateinit var listener: NotificationService

    private companion object {
        /** A part number of a model shown the phone's notifications by notify icons. */
        const val NOTIFY_ICON_MODEL = "E7FE0-0227"
        // notify icon categories (PduNotifyIconController)
        const val INCOMING_CALL = 1
        const val MISSED_CALL = 2
        const val SOCIAL = 4
        const val MAIL = 6
    }
}
