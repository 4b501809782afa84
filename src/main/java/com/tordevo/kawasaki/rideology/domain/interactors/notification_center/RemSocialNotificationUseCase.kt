/*
 * Applies socialCounters to the shared social counter through remSocial and informs the last
 * paired vehicle. Model IDs 0, 1, 2 and 9 receive an ANCSNotification with first argument 2, as in
 * the email removal. IDs 3 to 8 receive the icon PDU rebuilt from every counter, with the social
 * count in the sms field. Any other ID, or nothing paired, only logs without changing the counter.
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

class RemSocialNotificationUseCase(private val socialCounters: Int, packageId: Int, executor : AbstractExecutor) : AbstractInteractor(executor) {
    private var id = packageId
    override fun className(): String {
        return this::class.java.simpleName
    }

    override fun run() {
        when(VehicleModelDataSource.getLastVehicleModelPaired()?.modelID){
            0,1,2,9->{
                NotificationManager.remSocial(socialCounters)
                // The count sent is socialCounters plus the current email count, not
                // getSocialCount; for example, socialCounters 1 with an email count of 4 gives 5.
                val notification = ANCSNotification(2, 26, 4, (socialCounters + NotificationManager
                    .getEmailCount()), id)
                NotificationRepository.sendANCSNotification(notification.getByteArray())
            }
            3,4,5,6,7,8->{
                NotificationManager.remSocial(socialCounters)
                // All counters are read after remSocial, so the display reflects the removal
                // alongside the unchanged call and email counts.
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
        private const val TAG = "RemSocialNotifUC"
        private const val VOID_COUNTER = 0
    }

}
