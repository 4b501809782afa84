/*
 * Holds the five fields of one notification event and packs them into a fixed 8-byte record. The
 * first four fields take one byte each: event ID, flags, category ID and category count. The
 * notification UID fills the last four bytes. The companion constants give the values these fields
 * take.
 */
package com.tordevo.kawasaki.rideology.data.data_source.notification_center

import com.tordevo.kawasaki.rideology.data.entities.notification_center.ANCSNotificationInterface

class ANCSNotification(private val eventID: Int?,
                       private val flags: Int?,
                       private val categoryID: Int?,
                       private val categoryCount: Int?,
                       private val notificationUID: Int?) : ANCSNotificationInterface {

    override fun geteventId(): Int? = eventID

    override fun getFlags(): Int? = flags

    override fun getCategoryID(): Int? = categoryID

    override fun getCategoryCount(): Int? = categoryCount

    override fun getNotificationUID(): Int? = notificationUID

    /**
     * Exposed to Java as byteArray(), and every read builds a new array through getByteArray.
     */
    @get:JvmName("byteArray") val byteArray get() = getByteArray()
    fun getByteArray(): ByteArray {
        // A field left null keeps its slot at zero, so the returned array is always 8 bytes long.
        val data = ByteArray(8)
        if (eventID != null) {
            // toByte keeps only the low 8 bits, so an event ID of 300 is stored as 44.
            data[0] = eventID.toByte()
        }
        if (flags != null) {
            data[1] = flags.toByte()
        }
        if (categoryID != null) {
            data[2] = categoryID.toByte()
        }
        if (categoryCount != null) {
            data[3] = categoryCount.toByte()
        }
        if (notificationUID != null) {
            val value = notificationUID
            // The UID goes most significant byte first, so 0x01020304 becomes bytes 4 to 7 = 01 02
            // 03 04.
            data[4] = (value shr 24 and 0xff).toByte()
            data[5] = (value shr 16 and 0xff).toByte()
            data[6] = (value shr 8 and 0xff).toByte()
            data[7] = value.toByte()
        }
        return data
    }

    companion object {
        private const val TAG = "VehicleSettings"

        const val ANCS_EVENT_ID_ADD = 0
        const val ANCS_EVENT_ID_MOD = 1
        const val ANCS_EVENT_ID_REM = 2

        const val ANCS_EVENT_FLAG_SILENT = 1
        const val ANCS_EVENT_FLAG_IMPORTANT = 2
        const val ANCS_EVENT_FLAG_EXISTING = 4
        const val ANCS_EVENT_FLAG_POSITIVE_ACTION = 8
        const val ANCS_EVENT_FLAG_NEGATIVE_ACTION = 16

        const val ANCS_CAT_ID_OTHER = 0
        const val ANCS_CAT_ID_INCOMING_CALL = 1
        const val ANCS_CAT_ID_MISSED_CALL = 2
        const val ANCS_CAT_ID_VOICE_MAIL = 3
        const val ANCS_CAT_ID_SOCIAL = 4
        const val ANCS_CAT_ID_SCHEDULE = 5
        const val ANCS_CAT_ID_EMAIL = 6
        const val ANCS_CAT_ID_NEWS = 7
        const val ANCS_CAT_ID_HEALTH_FITNESS = 8
        const val ANCS_CAT_ID_BUSINESS_FINANCE = 9
        const val ANCS_CAT_ID_LOCATION = 10
        const val ANCS_CAT_ID_ENTERTAINMENT = 11

        /**
         * 26 is 2 + 8 + 16, which sets the important, positive-action and negative-action flags
         * together.
         */
        const val DEFAULT_FLAGS = 26
    }
}
