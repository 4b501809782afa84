/*
 * Records one more incoming call in NotificationManager and reports it to the last paired vehicle
 * in the format its model ID needs. IDs 0, 1, 2 and 9 get an ANCSNotification built from the
 * incoming-call count and packageId, sent as bytes through NotificationRepository. IDs 3 to 8 get
 * the full icon PDU through ControlPointCharacteristicsManager. Unlike the other add use cases,
 * the counter call takes no amount.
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

class AddIncomingCallNotificationUseCase(packageId: Int, executor : AbstractExecutor) : AbstractInteractor(executor) {
    /**
     * Used only by the ANCS branch; the PDU branch ignores it.
     */
    private var id = packageId
    override fun className(): String {
        return this::class.java.simpleName
    }

    override fun run() {
        // When nothing is paired or the ID is unknown, the else branch only logs and the call is
        // not counted.
        when(VehicleModelDataSource.getLastVehicleModelPaired()?.modelID){
            0,1,2,9->{
                NotificationManager.addIncomingCall()
                // Read after addIncomingCall, so the packet holds the updated count.
                val notification = ANCSNotification(0, 26, 1, NotificationManager.getIncomingCallCount(), id)
                NotificationRepository.sendANCSNotification(notification.getByteArray())
            }
            3,4,5,6,7,8->{
                NotificationManager.addIncomingCall()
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
        private const val TAG = "AddIncomingCallNotifUC"
        private const val VOID_COUNTER = 0
    }


}
