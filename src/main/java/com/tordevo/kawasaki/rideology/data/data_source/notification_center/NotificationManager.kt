package com.tordevo.kawasaki.rideology.data.data_source.notification_center

/**
 * Keeps process-wide counters for emails, social messages, incoming calls and missed calls. The
 * add methods raise a counter by the given amount. The reset and rem methods overwrite a counter
 * with their argument instead of subtracting, except resetIncommingCall, which sets zero.
 */
object NotificationManager {

    private const val TAG = "NotificationManager"

    /**
     * JvmName renames the property getter so it does not clash on the JVM with the explicit
     * getEmailCount function; the other three counters do the same.
     */
    @get:JvmName("emailCount")
    var emailCount = 0
    fun getEmailCount() = emailCount
    @get:JvmName("socialCount")
    var socialCount = 0
    fun getSocialCount() = socialCount
    @get:JvmName("incomingCallCount")
    var incomingCallCount = 0
    fun getIncomingCallCount() = incomingCallCount
    @get:JvmName("missedCallCount")
    var missedCallCount = 0
    fun getMissedCallCount() = missedCallCount

    fun addMissedCall(dialerCounters: Int) {
        missedCallCount += dialerCounters
    }

    fun resetMissedCall(dialerCounters: Int) {
        missedCallCount = dialerCounters
    }

    fun addIncomingCall() {
        incomingCallCount += 1
    }

    fun resetIncommingCall() {
        incomingCallCount = 0
    }

    fun addEmail(emailCounters: Int) {
        emailCount += emailCounters
    }

    fun remEmail(emailCounters: Int) {
        emailCount = emailCounters
    }

    fun addSocial(socialCounters: Int) {
        socialCount += socialCounters
    }

    fun remSocial(socialCounters: Int) {
        socialCount = socialCounters
    }
}
