/*
 * Applies socialCounters to the shared social counter and notifies the last paired vehicle. For
 * model IDs 0, 1, 2 and 9 it builds an ANCSNotification from the social count and packageId and
 * sends its bytes through NotificationRepository. For IDs 3 to 8 it writes the icon PDU, with the
 * social count in the sms field and mms left at 0. Other IDs, or no paired model, only log and
 * leave the counter as it was.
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

class AddSocialNotificationUseCase(private val socialCounters: Int, packageId: Int, executor : AbstractExecutor) : AbstractInteractor(executor) {
    private var id = packageId
    override fun className(): String {
        return this::class.java.simpleName
    }

    override fun run() {
        when(VehicleModelDataSource.getLastVehicleModelPaired()?.modelID){
            0,1,2,9->{
                NotificationManager.addSocial(socialCounters)
                // getSocialCount is read after addSocial, so the packet holds the new value rather
                // than the previous one.
                val notification = ANCSNotification(0, 26, 4, NotificationManager.getSocialCount(), id)
                NotificationRepository.sendANCSNotification(notification.getByteArray())
            }
            3,4,5,6,7,8->{
                NotificationManager.addSocial(socialCounters)
                // The PDU is rebuilt from all counters each time, so call and email counts are
                // resent unchanged alongside the new social count.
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
        private const val TAG = "AddSocialNotifUC"
        private const val VOID_COUNTER = 0
    }

}
