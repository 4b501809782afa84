package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import com.tordevo.kawasaki.rideology.data.data_source.notification_center.ANCSNotification
import com.tordevo.kawasaki.rideology.data.data_source.notification_center.NotificationManager
import com.tordevo.kawasaki.rideology.domain.executors.general_settings.GeneralSettingsExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.notification_center.AddIncomingCallNotificationUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.notification_center.ResetIncomingCallNotificationUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.bike.BikeState

/**
 * A phone call reaches the bike: as an ANCS notification for the models that read the phone's
 * ANCS server, as notify icons for the others.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsToBikeTest {

    private lateinit var rig: BikeRig

    @After
    fun switchOff() = rig.switchOff()

    @Test
    fun incomingCallReachesTheBikeThroughAncs() {
        rig = BikeRig()
        rig.connect().getOrThrow()

        AddIncomingCallNotificationUseCase(CALL_ID, GeneralSettingsExecutor.getInstance()).execute()
        rig.waitFor("ANCS notification") { rig.bike.ancsNotifications.isNotEmpty() }
        ResetIncomingCallNotificationUseCase(CALL_ID, GeneralSettingsExecutor.getInstance()).execute()
        rig.waitFor("ANCS removal") { rig.bike.ancsNotifications.size == 2 }

        val (added, removed) = rig.bike.ancsNotifications
        assertEquals(listOf(ANCSNotification.ANCS_EVENT_ID_ADD, ANCSNotification.DEFAULT_FLAGS,
            ANCSNotification.ANCS_CAT_ID_INCOMING_CALL), added.take(3).map { it.toInt() })
        assertEquals(CALL_ID, added[7].toInt())
        assertEquals(ANCSNotification.ANCS_EVENT_ID_REM, removed[0].toInt())
    }

    @Test
    fun incomingCallShowsOnTheNotifyIconsOfAModelWithoutAncs() {
        rig = BikeRig(BikeState().apply { partNumber = "E7FE0-0227" })
        rig.connect().getOrThrow()
        NotificationManager.resetIncommingCall()

        AddIncomingCallNotificationUseCase(CALL_ID, GeneralSettingsExecutor.getInstance()).execute()

        rig.waitFor("incoming call icon") { rig.bike.state.notifyIcons[1] == 1 }
        assertEquals(emptyList<ByteArray>(), rig.bike.ancsNotifications.toList())
    }

    private companion object {
        const val CALL_ID = 1
    }
}
