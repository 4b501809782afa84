/*
 * Applies dialerCounters to the shared missed-call counter and sends the result to the last paired
 * vehicle. The model ID picks the path. IDs 0, 1, 2 and 9 get an ANCSNotification with the
 * missed-call count and packageId as bytes via NotificationRepository. IDs 3 to 8 get the full
 * icon PDU listing call, social and email counts via ControlPointCharacteristicsManager. Any other
 * ID, null included, only logs without touching the counter.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.notification_center

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.notification_center.ANCSNotification
import com.tordevo.kawasaki.rideology.data.data_source.notification_center.NotificationManager
import com.tordevo.kawasaki.rideology.data.repositories.notification_center.NotificationRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class AddMissedCallNotificationUseCase(private val dialerCounters: Int, packageId: Int, executor : AbstractExecutor) : AbstractInteractor(executor) {
    private var id = packageId
    override fun className(): String {
        return this::class.java.simpleName
    }

    override fun run() {
        when (VehicleModelDataSource.getLastVehicleModelPaired()?.modelID) {
            0, 1, 2, 9 -> {
                // Must run before getMissedCallCount is read below; otherwise the packet would
                // carry the previous value.
                NotificationManager.addMissedCall(dialerCounters)
                val notification =
                    ANCSNotification(0, 26, 2, NotificationManager
                        .getMissedCallCount(), id)
                NotificationRepository.sendANCSNotification(notification.getByteArray())
            }
            3, 4, 5, 6, 7, 8 -> {
                NotificationManager.addMissedCall(dialerCounters)
                // Reads every counter afresh, so any change another use case made since the last
                // write is sent here as well.
                ControlPointCharacteristicsManager.writePduNotifyIcon(
                    status = 0,
                    incomingCall = NotificationManager.getIncomingCallCount(),
                    missedCall = NotificationManager.getMissedCallCount(),
                    mode = 0,
                    sms = NotificationManager.getSocialCount(),
                    mms = 0,
                    mail = NotificationManager.getEmailCount(),
                    socialId = 0,
                    normalId = 0,
                    clock2Id = 0,
                    clock3Id = 0,
                    calender = 0)
            }
            else -> {
                // Also reached when no model is paired, since a null model gives a null modelID.
                Log.i(TAG, "Model not identified.")
            }
        }
    }

    companion object {
        private const val TAG = "AddMissedCallNotifUC"
        private const val VOID_COUNTER = 0
    }
}
