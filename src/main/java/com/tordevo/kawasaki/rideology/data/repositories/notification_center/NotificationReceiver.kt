/*
 * Receives broadcasts about status-bar notifications that were posted or removed, and forwards
 * each one to a notification-center use case chosen by category. onReceive reads the action,
 * package and id extras, then hands off to addNotification or remNotification. Those sort the
 * package into email, social, dialer or messaging. getNotificationCounters then counts how many
 * notifications of that category are in NotificationRepository.notificationList, and that count
 * goes to the use case together with the id. Exact package names decide email and social, while
 * dialer and messaging packages are found by substring.
 */
package com.tordevo.kawasaki.rideology.data.repositories.notification_center

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.service.notification.StatusBarNotification
import android.util.Log

import com.tordevo.kawasaki.rideology.domain.executors.general_settings.GeneralSettingsExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.notification_center.AddEmailNotificationUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.notification_center.AddMissedCallNotificationUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.notification_center.AddSocialNotificationUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.notification_center.RemEmailNotificationUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.notification_center.RemMissedCallNotificationUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.notification_center.RemSocialNotificationUseCase
import com.tordevo.kawasaki.rideology.domain.interactors.notification_center.ResetMissedCallNotificationUseCase

/**
 * Holds no state of its own. Every count is read fresh from NotificationRepository when a
 * broadcast arrives.
 */
class NotificationReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "NotificationReceiver"
        /**
         * Full package names like this one are compared with == in the routing branches and the
         * counting loops, so they must match the posting app exactly.
         */
        const val WHATS_APP = "com.whatsapp"
        const val LINE = "jp.naver.line.android"
        const val LINEOA = "com.linecorp.lineoa"
        const val LINE_CORP = "com.linecorp.linelite"
        const val INSTAGRAM = "com.instagram.android"
        const val FACEBOOK = "com.facebook.katana"
        const val FACEBOOK_MSG = "com.facebook.orca"
        const val GOOGLE_HANGOUTS = "com.google.android.talk"
        /**
         * This constant, the next one and the ones from CONTACTS down are fragments tested with
         * contains rather than equality. For example, a package such as com.android.mms contains
         * .mms and is treated as messaging.
         */
        const val ANDROID_SMS = ".mms"
        const val ANDROID_MESSAGING = ".messaging"
        const val G_MAIL = "com.google.android.gm"
        const val YAHOO_MAIL = "com.google.android.yahoo"
        const val YAHOO = "com.yahoo.mobile.client.android.mail"
        const val HOTMAIL = "com.mail.hotmail.outlook.email"
        const val OUTLOOK = "com.microsoft.office.outlook"
        const val SONY_MESSAGING = "com.sonyericsson.conversations"
        const val CONTACTS = "android.contacts"
        const val MOTO_CONTACTS = "motorola.contacts"
        const val DIALER = "android.dialer"
        const val TELECOM = "android.server.telecom"

        /**
         * Category keys understood only by getNotificationCounters; any other string yields a
         * count of 0.
         */
        private const val DIALER_NOT = "DIALER"
        private const val SOCIAL_NOT = "SOCIAL"
        private const val EMAIL_NOT = "EMAIL"
        private const val MESSAGE_NOT = "MSG"

        /**
         * Extra keys and action codes the broadcast sender must use. A missing action extra falls
         * back to NOTIFICATION_ACTION_OTHER, which is only logged.
         */
        private const val NOTIFICATION_ACTION = "notification_action"
        private const val NOTIFICATION_PACKAGE = "notification_package"
        private const val NOTIFICATION_ID = "notification_id"
        private const val NOTIFICATION_ACTION_POSTED = 0
        private const val NOTIFICATION_ACTION_REMOVED = 1
        private const val NOTIFICATION_ACTION_OTHER = 2

        /**
         * Id used when the broadcast carries none.
         */
        private const val NOTIFICATION_ID_ZERO = 0
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "onReceive")
        // Broadcasts without extras are ignored, so no use case runs for them.
        if (intent?.extras != null) {
                val notictaionAction = intent.getIntExtra(NOTIFICATION_ACTION, NOTIFICATION_ACTION_OTHER)

                val packageName = intent.getStringExtra(NOTIFICATION_PACKAGE)
                // The id is read as a Long and converted with toInt before it reaches the use
                // cases.
                val notificationId = intent.getLongExtra(NOTIFICATION_ID, NOTIFICATION_ID_ZERO.toLong())

                when(notictaionAction) {
                    NOTIFICATION_ACTION_POSTED -> {
                        // The posted and removed branches both read the package with !!, so those
                        // broadcasts need the package extra.
                        addNotification(packageName!!, notificationId.toInt())
                    }
                    NOTIFICATION_ACTION_REMOVED -> {
                        Log.i(TAG, "NOTIFICATION_ACTION_REMOVED")
                        remNotification(packageName!!, notificationId.toInt())
                    }
                    else -> {
                        Log.i(TAG, "Other notification action")
                    }
                }
            }
    }


    /**
     * Picks the category from the package name, counts that category's current notifications and
     * passes the count and id to the matching add use case. A package that fits no category only
     * produces log lines.
     */
    private fun addNotification(packageName: String, packageId: Int) {
        Log.i(TAG, "addNotification package name : $packageName")

        when(packageName){
            // Email apps are matched by exact package name and counted with EMAIL_NOT.
            YAHOO, G_MAIL, OUTLOOK, YAHOO_MAIL, HOTMAIL -> {
                Log.i(TAG, "AddEmailNotificationUseCase")
                AddEmailNotificationUseCase(getNotificationCounters(EMAIL_NOT),
                        packageId,
                        GeneralSettingsExecutor.getInstance()).execute()
            }
            // Social apps are matched exactly, and their count comes from the SOCIAL_NOT check in
            // getNotificationCounters.
            WHATS_APP, LINE, INSTAGRAM, GOOGLE_HANGOUTS, FACEBOOK,
            FACEBOOK_MSG, GOOGLE_HANGOUTS, LINEOA, LINE_CORP,
            SONY_MESSAGING-> {
                Log.i(TAG, "AddSocialNotificationUseCase")
                AddSocialNotificationUseCase(getNotificationCounters(SOCIAL_NOT),
                        packageId,
                        GeneralSettingsExecutor.getInstance()).execute()
            }
            else -> {
                // Dialer and messaging packages differ per vendor, so they are matched by substring
                when {
                    // Uses the non-short-circuit or, so all four contains checks run, but the
                    // result is the same as with ||. The dialer test comes before messaging, so a
                    // package matching both is handled as a missed call.
                    packageName.contains(DIALER) or packageName.contains(CONTACTS)
                            or packageName.contains(TELECOM) or packageName.contains(MOTO_CONTACTS) -> {
                        Log.i(TAG, "AddMissedCallNotificationUseCase")
                        val dialerCounters = getNotificationCounters(DIALER_NOT)
                        Log.i(TAG, "Dialer Counters (Add): $dialerCounters")
                        AddMissedCallNotificationUseCase(dialerCounters,
                                packageId,
                                GeneralSettingsExecutor.getInstance()).execute()
                    }
                    // SMS and messaging apps reuse the social add use case but pass the
                    // MESSAGE_NOT count. That count covers only these substring matches, not the
                    // social apps.
                    packageName.contains(ANDROID_SMS) or packageName.contains(ANDROID_MESSAGING) -> {
                        Log.i(TAG, "AddSocialNotificationUseCase")
                        AddSocialNotificationUseCase(getNotificationCounters(MESSAGE_NOT),
                                packageId,
                                GeneralSettingsExecutor.getInstance()).execute()
                    }
                }
                Log.i(TAG, "Notification out of the supported types.")
            }

        }
    }

    /**
     * Mirrors addNotification with the remove use cases. The dialer branch also chooses between
     * remove and reset based on how many dialer notifications are still in the list.
     */
    private fun remNotification(packageName: String, packageId: Int) {
        Log.i(TAG, "remNotification  packageName= $packageName")

        when(packageName){
            YAHOO, G_MAIL, OUTLOOK, YAHOO_MAIL, HOTMAIL -> {
                Log.i(TAG, "RemEmailNotificationUseCase")
                RemEmailNotificationUseCase(getNotificationCounters(EMAIL_NOT),
                        packageId,
                        GeneralSettingsExecutor.getInstance()).execute()
            }
            // Exact-match social set for removal, passed the SOCIAL_NOT count.
            WHATS_APP, LINE, INSTAGRAM, GOOGLE_HANGOUTS, FACEBOOK, ANDROID_SMS,
            FACEBOOK_MSG, GOOGLE_HANGOUTS, LINEOA, LINE_CORP,
            SONY_MESSAGING -> {
                Log.i(TAG, "RemSocialNotificationUseCase")
                RemSocialNotificationUseCase(getNotificationCounters(SOCIAL_NOT),
                        packageId,
                        GeneralSettingsExecutor.getInstance()).execute()
            }
            else -> {
                when {
                    packageName.contains(DIALER) or packageName.contains(CONTACTS)
                            or packageName.contains(TELECOM) or packageName.contains(MOTO_CONTACTS) -> {
                        Log.i(TAG, "ResetMissedCall or RemMissedCall")
                        val dialerCounters = getNotificationCounters(DIALER_NOT)
                        Log.i(TAG, "Dialer counters(Rem or Res): $dialerCounters")
                        // If at least one dialer notification is still counted, the remove use
                        // case runs; at 0 the reset runs. For example, a count of 2 gives
                        // RemMissedCall with 2, and a count of 0 gives ResetMissedCall with 0.
                        if(dialerCounters > 0)
                            RemMissedCallNotificationUseCase(dialerCounters,
                                    packageId,
                                    GeneralSettingsExecutor.getInstance()).execute()
                        else
                            ResetMissedCallNotificationUseCase(dialerCounters,
                                packageId,
                                GeneralSettingsExecutor.getInstance()).execute()

                    }
                    // Substring-matched messaging packages reuse the social remove use case with
                    // the MESSAGE_NOT count, as in addNotification.
                    packageName.contains(ANDROID_SMS) or packageName.contains(ANDROID_MESSAGING) -> {
                        Log.i(TAG, "RemSocialNotificationUseCase")
                        RemSocialNotificationUseCase(getNotificationCounters(MESSAGE_NOT),
                                packageId,
                                GeneralSettingsExecutor.getInstance()).execute()
                    }
                }
                Log.i(TAG, "Notification out of the supported types.")
            }
        }
    }

    /**
     * Counts the entries in NotificationRepository.notificationList that belong to one category,
     * using that category's package tests. A null list or an unknown category gives 0. For
     * example, a list with two WhatsApp posts and one Gmail post gives 2 for SOCIAL_NOT, 1 for
     * EMAIL_NOT and 0 for DIALER_NOT.
     */
    private fun getNotificationCounters(notificationType: String): Int {
        Log.i(TAG, "getNotificationCounters")
        var counter = 0
        // notificationList is a public var, so the count reflects whatever array was assigned
        // last.
        NotificationRepository.notificationList?.also {
            when(notificationType){
                SOCIAL_NOT -> {
                    var countNotifications: ArrayList<StatusBarNotification> = ArrayList()
                    for (i in it)
                    {
                        if(i.packageName==WHATS_APP
                                || i.packageName == INSTAGRAM
                                || i.packageName == FACEBOOK
                                || i.packageName == GOOGLE_HANGOUTS
                                || i.packageName == ANDROID_SMS
                                || i.packageName == FACEBOOK_MSG
                                || i.packageName == GOOGLE_HANGOUTS
                                || i.packageName == INSTAGRAM
                                || i.packageName == LINE
                                || i.packageName == LINE_CORP
                                || i.packageName == LINEOA
                                || i.packageName == SONY_MESSAGING  )
                            countNotifications.add(i)
                    }
                    // Only the size is kept; the collected list is discarded.
                    counter = countNotifications.size
                }

                MESSAGE_NOT -> {
                    var countNotifications: ArrayList<StatusBarNotification> = ArrayList()
                    for (i in it)
                    {
                        // Substring test, so any vendor package containing .mms or .messaging is
                        // counted.
                        if(i.packageName.contains(ANDROID_SMS) or i.packageName.contains(ANDROID_MESSAGING))
                            countNotifications.add(i)
                    }
                    counter = countNotifications.size
                }
                EMAIL_NOT -> {
                    var countNotifications: ArrayList<StatusBarNotification> = ArrayList()
                    for (i in it)
                    {
                        if(i.packageName==G_MAIL
                                || i.packageName == YAHOO_MAIL
                                || i.packageName == YAHOO
                                || i.packageName == HOTMAIL
                                || i.packageName == OUTLOOK)
                            countNotifications.add(i)
                    }
                    counter = countNotifications.size
                }
                DIALER_NOT -> {
                    var countNotifications: ArrayList<StatusBarNotification> = ArrayList()
                    for (i in it)
                    {
                        // Same substring fragments as the dialer routing, so the count covers the
                        // vendor dialer, contacts and telecom packages that routing sends here.
                        if(i.packageName.contains(DIALER)
                                || i.packageName.contains(CONTACTS)
                                || i.packageName.contains(MOTO_CONTACTS)
                                || i.packageName.contains(TELECOM))
                            countNotifications.add(i)
                    }
                    counter = countNotifications.size
                }
                else ->{
                    counter = 0
                    Log.i(TAG, "getNotificationCounters: Notification out of the supported types.")
                }
            }
        }
        // Stays 0 when the list is null.
        return counter
    }
}
