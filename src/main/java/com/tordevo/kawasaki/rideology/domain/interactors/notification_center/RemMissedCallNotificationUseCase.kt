/*
 * Applies missedCounter to the shared missed-call counter through resetMissedCall and, for some
 * models, refreshes the vehicle display. Model IDs 0, 1, 2 and 9 get only the counter update, with
 * no packet sent. IDs 3 to 8 also get the full icon PDU rebuilt from all counters. Any other ID,
 * or no paired model, only logs and leaves the counter untouched.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.notification_center

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.notification_center.NotificationManager
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class RemMissedCallNotificationUseCase(private val missedCounter: Int, packageId: Int, executor : AbstractExecutor) : AbstractInteractor(executor) {
    private var id = packageId
    override fun className(): String {
        return this::class.java.simpleName
    }

    override fun run() {
        // Logged before the model check, so the value appears even when the model is not
        // identified.
        Log.i(TAG,"RemMissedCallNotificationUseCase: $missedCounter")
        when(VehicleModelDataSource.getLastVehicleModelPaired()?.modelID){
            0,1,2,9->{
                // Unlike the add use cases and the other remove use cases, nothing is sent to the
                // vehicle in this branch.
                NotificationManager.resetMissedCall(missedCounter)
            }
            3,4,5,6,7,8->{
                NotificationManager.resetMissedCall(missedCounter)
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
            else->{
                Log.i(TAG,"Model not identified.")
            }
        }
    }

    companion object {
        private const val TAG = "RemInCallNotifUC"
        private const val VOID_COUNTER = 0
    }

}
