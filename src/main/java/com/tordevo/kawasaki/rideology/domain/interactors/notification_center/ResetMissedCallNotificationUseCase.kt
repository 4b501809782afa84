/*
 * Clears missed calls by passing dialerCounters to NotificationManager.resetMissedCall, then sends
 * the updated counts to the last paired vehicle. Model IDs 0, 1, 2 and 9 get an ANCS byte array,
 * IDs 3 to 8 get a notify-icon write, and any other ID, null included, is only logged. The reset
 * must run first, since both branches read the counts it changes.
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

/**
 * dialerCounters is passed unchanged to resetMissedCall in both branches, and packageId becomes
 * the last ANCSNotification argument.
 */
class ResetMissedCallNotificationUseCase(private val dialerCounters: Int,
                                         packageId: Int, executor: AbstractExecutor) :
        AbstractInteractor(executor) {

    companion object {
        private val TAG = "ResetMissedCallNotifUC"
        private val VOID_COUNTER = 0
    }

    private var id: Int = packageId

    override fun className(): String {
        return ResetMissedCallNotificationUseCase::class.java.simpleName
    }

    override fun run() {

        var modelID = VehicleModelDataSource.lastVehicleModelPaired?.modelID

        // models notified through ANCS
        if ((modelID == 0) ||
                (modelID == 1) ||
                (modelID == 2) ||
                (modelID == 9)) {

            NotificationManager.resetMissedCall(dialerCounters)

            // Matches the incoming-call use case except for the third argument, which is 2 instead
            // of 1, and the missed-call count in fourth place.
            var write = ANCSNotification(2, 26,
                    2, NotificationManager.missedCallCount, id)
            NotificationRepository.sendANCSNotification(write.getByteArray())

        // models notified through the PDU notify icon
        } else if ((modelID == 3) ||
                (modelID == 4)||
                (modelID == 5) ||
                (modelID == 6) ||
                (modelID == 8)||
                (modelID == 7)) {

            NotificationManager.resetMissedCall(dialerCounters)

            // Uses the same slot layout as the incoming-call write: the missed count sits second
            // among the counters, and unfilled slots get VOID_COUNTER.
            ControlPointCharacteristicsManager.writePduNotifyIcon(VOID_COUNTER,NotificationManager.incomingCallCount,
                    NotificationManager.missedCallCount,VOID_COUNTER,NotificationManager.socialCount,
                    VOID_COUNTER,NotificationManager.emailCount,VOID_COUNTER,VOID_COUNTER,VOID_COUNTER,
                    VOID_COUNTER,VOID_COUNTER)
        } else {
            Log.i(TAG, "Model not identified.")
        }
    }
}
