/*
 * Resets the incoming-call counter and pushes the new counts to the last paired vehicle, choosing
 * the transport by model ID. Models 0, 1, 2 and 9 get an ANCS byte array through
 * NotificationRepository, models 3 to 8 get a notify-icon write, and any other ID is only logged.
 * The reset comes before the counts are read, so the value sent is the one after the reset.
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

class ResetIncomingCallNotificationUseCase(packageId: Int, executor: AbstractExecutor) : AbstractInteractor(executor) {

    companion object {
        private val TAG = "ResetIncomCallNotifUC"
        private val VOID_COUNTER = 0
    }

    private var id: Int = packageId

    override fun className(): String {
        return ResetIncomingCallNotificationUseCase::class.java.simpleName
    }

    override fun run() {

        // Null when no model has been paired; a null ID matches neither list and falls to the log
        // branch.
        var modelID = VehicleModelDataSource.lastVehicleModelPaired?.modelID

        // models notified through ANCS
        if ((modelID == 0) ||
                (modelID == 1) ||
                (modelID == 2) ||
                (modelID == 9)) {

            NotificationManager.resetIncommingCall()

            var write = ANCSNotification(2,
                    26,
                    1,NotificationManager.incomingCallCount,id)
            NotificationRepository.sendANCSNotification(write.getByteArray())

        // models notified through the PDU notify icon
        } else if ((modelID == 3) ||
                (modelID == 4)||
                (modelID == 5) ||
                (modelID == 6) ||
                (modelID == 8)||
                (modelID == 7)) {

            NotificationManager.resetIncommingCall()

            // Of the twelve slots, positions 2, 3, 5 and 7 carry the incoming, missed, social and
            // email counts and the rest carry 0, so each write restates all four counts, not only
            // the one just reset.
            ControlPointCharacteristicsManager.writePduNotifyIcon(VOID_COUNTER,NotificationManager.incomingCallCount,
                    NotificationManager.missedCallCount,VOID_COUNTER,NotificationManager.socialCount,
                    VOID_COUNTER,NotificationManager.emailCount,VOID_COUNTER,VOID_COUNTER,VOID_COUNTER,
                    VOID_COUNTER,VOID_COUNTER)
        } else {
            Log.i(TAG, "Model not identified.")
        }
    }
}
