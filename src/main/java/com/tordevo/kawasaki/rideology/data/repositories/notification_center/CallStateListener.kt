/*
 * Turns telephony call-state callbacks into incoming-call notification use cases. Ringing adds a
 * notification and idle resets it, and both are keyed by the same call id. Because this is a
 * Kotlin object, one instance and its state are shared by every place it is registered.
 */
package com.tordevo.kawasaki.rideology.data.repositories.notification_center

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log

import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.domain.executors.general_settings.GeneralSettingsExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.notification_center.AddIncomingCallNotificationUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.notification_center.ResetIncomingCallNotificationUseCase

object CallStateListener : PhoneStateListener() {
    /**
     * The same id goes to both the add and the reset use cases, so the reset on idle targets the
     * notification raised while ringing.
     */
    private const val CALL_ID = 1
    private const val TAG = "CallStateListener"
    /**
     * Starts at -1 before any state is recorded. Ringing and off-hook overwrite it, while idle
     * leaves it unchanged.
     */
    private var prev_state = -1

    // The number may be null (registration and idle bring none), as Android's Java signature allows
    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
        Log.i(TAG, "onCallStateChanged " + callStateToString(state))
        when(state) {
            TelephonyManager.CALL_STATE_IDLE -> {
                // Runs whether or not call notifications are enabled, so every idle callback
                // issues the reset.
                ResetIncomingCallNotificationUseCase(CALL_ID,
                        GeneralSettingsExecutor.getInstance()).execute()
            }

            TelephonyManager.CALL_STATE_OFFHOOK -> {
                Log.d(TAG, "CALL_STATE_OFFHOOK")
                prev_state = state
            }

            TelephonyManager.CALL_STATE_RINGING -> {
                prev_state = state
                Log.i(TAG, "CALL_STATE_RINGING phone: $incomingNumber")
                // The enable check guards only the add. Without it, an incoming call would raise a
                // notification regardless of the setting.
                if(RidingLogRepository.isCallNotificationEnable())
                    AddIncomingCallNotificationUseCase(CALL_ID,
                            GeneralSettingsExecutor.getInstance()).execute()
            }
        }
    }

    /**
     * Used only for the log line in onCallStateChanged. Any value other than the three telephony
     * states maps to UNKNOWN_STATE.
     */
    private fun callStateToString(state: Int): String {
        Log.i(TAG, "callStateToString ")
        return when(state) {
            TelephonyManager.CALL_STATE_IDLE -> "CALL_STATE_IDLE"
            TelephonyManager.CALL_STATE_OFFHOOK -> "CALL_STATE_OFFHOOK"
            TelephonyManager.CALL_STATE_RINGING -> "CALL_STATE_RINGING"
            else -> "UNKNOWN_STATE"
        }
    }
}
