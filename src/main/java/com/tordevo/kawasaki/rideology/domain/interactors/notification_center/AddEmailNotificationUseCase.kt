/*
 * Applies emailCounters to the shared email counter in NotificationManager and pushes the new
 * state to the last paired vehicle, with the wire format chosen by model ID. Models 0, 1, 2 and 9
 * get a single ANCSNotification packet carrying the email count and the package id, sent through
 * NotificationRepository. Models 3 to 8 get a whole icon PDU listing every counter. Any other ID,
 * including no paired model, only logs and leaves the counter unchanged.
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

class AddEmailNotificationUseCase(private val emailCounters: Int, packageId: Int, executor : AbstractExecutor) : AbstractInteractor(executor) {
    private var id = packageId
    override fun className(): String {
        return this::class.java.simpleName
    }

    override fun run() {
        // A null model gives a null modelID, which falls to the else branch.
        when(VehicleModelDataSource.getLastVehicleModelPaired()?.modelID){
            0,1,2,9->{
                NotificationManager.addEmail(emailCounters)
                // The count is read after addEmail, so the packet carries the updated total.
                val notification = ANCSNotification(0, 26, 6, NotificationManager.getEmailCount(), id)
                NotificationRepository.sendANCSNotification(notification.getByteArray())
            }
            3,4,5,6,7,8->{
                NotificationManager.addEmail(emailCounters)
                // The PDU carries all categories at once, so call and social counts are resent
                // even though only email changed; the social count goes in the sms slot.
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
        private const val TAG = "AddEmailNotifUC"
        private const val VOID_COUNTER = 0
    }

}
