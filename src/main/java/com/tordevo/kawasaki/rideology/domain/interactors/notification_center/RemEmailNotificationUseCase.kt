/*
 * Applies emailCounters to the shared email counter through remEmail and tells the last paired
 * vehicle. Model IDs 0, 1, 2 and 9 get an ANCSNotification whose first argument is 2 rather than
 * the 0 used by the add use cases. IDs 3 to 8 get the full icon PDU rebuilt from the counters
 * after remEmail. Other IDs, and a missing paired model, only log and leave the counter unchanged.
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

class RemEmailNotificationUseCase(private val emailCounters: Int, packageId: Int, executor : AbstractExecutor) : AbstractInteractor(executor) {
    private var id = packageId
    override fun className(): String {
        return this::class.java.simpleName
    }

    override fun run() {
        when(VehicleModelDataSource.getLastVehicleModelPaired()?.modelID){
            0,1,2,9->{
                NotificationManager.remEmail(emailCounters)
                // The count sent is emailCounters plus the current social count, not
                // getEmailCount; for example, emailCounters 2 with a social count of 3 sends 5.
                val notification = ANCSNotification(2, 26, 6, (emailCounters + NotificationManager
                    .getSocialCount()), id)
                NotificationRepository.sendANCSNotification(notification.getByteArray())
            }
            3,4,5,6,7,8->{
                NotificationManager.remEmail(emailCounters)
                // Counts are read after remEmail, so the display shows the email total as remEmail
                // left it.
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
        private const val TAG = "RemEmailNotifUC"
        private const val VOID_COUNTER = 0
    }

}
