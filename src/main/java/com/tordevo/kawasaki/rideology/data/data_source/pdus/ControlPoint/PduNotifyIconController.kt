/*
 * Packs twelve notification categories into a fourteen-byte NOTIFY_ICON_CONTROLLER packet and
 * reports the packed inputs back through NotifyIconInterface. The twelve-count secondary
 * constructor works out two values per category: a flag of 1 when the count is positive or 0
 * otherwise, and a count capped at 127. It then delegates to the primary constructor. Kotlin runs
 * property initialisers and the init block in the order written, so mPdu is allocated before init
 * fills it with two header bytes and one byte per category. getPdu returns that one array, and the
 * overridden properties read back the constructor values.
 */
package com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduControlPoint.MessageType.MessageTypeEnum
import com.tordevo.kawasaki.rideology.data.entities.notification_center.NotifyIconInterface

/**
 * Takes flag and count pairs in the same order as packet bytes 2 to 13. It clamps nothing itself.
 * For example, a flag of 1 with a count of 200 packs as 128 + 200 = 328, and toByte keeps only the
 * low eight bits, 72, so the flag bit is lost. Neither constructor clamps counts below zero.
 */
internal class PduNotifyIconController(
    private var notifyCategoryIDOther: Int,
    private var notifyNumberOther: Int,
    private var notifyCategoryIDInCall: Int,
    private var notifyNumberInCall: Int,
    private var notifyCategoryIDMisCall: Int,
    private var notifyNumberMisCall: Int,
    private var notifyCategoryIDVoicemail: Int,
    private var notifyNumberVoicemail: Int,
    private var notifyCategoryIDSocial: Int,
    private var notifyNumberSocial: Int,
    private var notifyCategoryIDSchedule: Int,
    private var notifyNumberSchedule: Int,
    private var notifyCategoryIDEmail: Int,
    private var notifyNumberEmail: Int,
    private var notifyCategoryIDNews: Int,
    private var notifyNumberNews: Int,
    private var notifyCategoryIDFitness: Int,
    private var notifyNumberFitness: Int,
    private var notifyCategoryIDBusiness: Int,
    private var notifyNumberBusiness: Int,
    private var notifyCategoryIDLocation: Int,
    private var notifyNumberLocation: Int,
    private var notifyCategoryIDEntertainment: Int,
    private var notifyNumberEntertainment: Int
) : PduControlPoint(MessageType(MessageTypeEnum.NOTIFY_ICON_CONTROLLER)),
    NotifyIconInterface {

    /**
     * The constructor of [PduNotifyIconController]
     *
     * @param	notifyNumberOther	  The number of other notifications
     * @param	notifyNumberInCall	  The number of in-call notifications
     * @param	notifyNumberMisCall	  The number of miss-call notifications
     * @param	notifyNumberVoicemail  The number of voice mail notifications
     * @param	notifyNumberSocial  	  The number of social notifications
     * @param	notifyNumberSchedule  The number of Schedule notifications
     * @param	notifyNumberEmail	  The number of email notifications
     * @param	notifyNumberNews	  The number of news notifications
     * @param	notifyNumberFitness   The number of fitness notifications
     * @param	notifyNumberBusiness	  The number of business notifications
     * @param	notifyNumberLocation  The number of location notifications
     * @param	notifyNumberEntertainment  The number of entertainment notifications
     */
    constructor(
        notifyNumberOther: Int,
        notifyNumberInCall: Int,
        notifyNumberMisCall: Int,
        notifyNumberVoicemail: Int,
        notifyNumberSocial: Int,
        notifyNumberSchedule: Int,
        notifyNumberEmail: Int,
        notifyNumberNews: Int,
        notifyNumberFitness: Int,
        notifyNumberBusiness: Int,
        notifyNumberLocation: Int,
        notifyNumberEntertainment: Int
    ) : this(
        if (notifyNumberOther > 0) 1 else 0,
        if (notifyNumberOther > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberOther,
        if (notifyNumberInCall > 0) 1 else 0,
        if (notifyNumberInCall > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberInCall,
        if (notifyNumberMisCall > 0) 1 else 0,
        if (notifyNumberMisCall > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberMisCall,
        if (notifyNumberVoicemail > 0) 1 else 0,
        if (notifyNumberVoicemail > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberVoicemail,
        if (notifyNumberSocial > 0) 1 else 0,
        if (notifyNumberSocial > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberSocial,
        if (notifyNumberSchedule > 0) 1 else 0,
        if (notifyNumberSchedule > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberSchedule,
        if (notifyNumberEmail > 0) 1 else 0,
        if (notifyNumberEmail > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberEmail,
        if (notifyNumberNews > 0) 1 else 0,
        if (notifyNumberNews > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberNews,
        if (notifyNumberFitness > 0) 1 else 0,
        if (notifyNumberFitness > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberFitness,
        if (notifyNumberBusiness > 0) 1 else 0,
        if (notifyNumberBusiness > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberBusiness,
        if (notifyNumberLocation > 0) 1 else 0,
        if (notifyNumberLocation > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberLocation,
        if (notifyNumberEntertainment > 0) 1 else 0,
        if (notifyNumberEntertainment > NOTIFY_CATEGORY_COUNT_MAX_VALUE) NOTIFY_CATEGORY_COUNT_MAX_VALUE else notifyNumberEntertainment
    )

    /**
     * Must stay above the init block, because Kotlin runs initialisers in source order and init
     * writes into this array. getPdu hands out this same instance, so edits by a caller persist.
     */
    private val mPdu: ByteArray = ByteArray(PDU_SIZE)

    companion object {

        // Init logs under this string, so search the logs for it rather than for the class name.
        private const val TAG = "PduChangeVehicleSetting"

        // Largest count that fits in the seven bits below the flag in bit 7. The secondary
        // constructor caps at it, so 300 becomes 127. It is not private, so it is visible outside
        // the class.
        const val NOTIFY_CATEGORY_COUNT_MAX_VALUE = 127

        // Two header bytes plus one byte for each of the twelve categories.
        private const val PDU_SIZE = 14
    }

    /**
     * Pdu command to call to trigger the NOTIFY_ICON_CONTROLLER request.
     *
     * @return The pdu code
     */

    override fun getPdu() = mPdu


    /**
     * Runs after constructor delegation has finished, so it sees the already-derived flags and
     * capped counts.
     */
    init {
        Log.i(TAG, "init")
        // Byte 0 identifies the message, and byte 1 carries the length reported by messageType
        // rather than one computed here.
        mPdu[0] = messageType.getMessageTypeEnumValue().rawValue.toByte()
        mPdu[1] = messageType.expectedLength().toByte()

        // Each byte: category ID shifted into bit 7, plus the notify number
        mPdu[2] = ((notifyCategoryIDOther.shl(7) + notifyNumberOther).toByte())
        // Worked example for every category byte: a count of 5 gives flag 1, so 1 shl 7 = 128, and
        // adding 5 gives 133. That is the bit pattern 1000 0101, which a signed Byte holds as
        // -123. A count of 0 gives flag 0 and byte 0.
        mPdu[3] = ((notifyCategoryIDInCall.shl(7) + notifyNumberInCall).toByte())
        mPdu[4] = ((notifyCategoryIDMisCall.shl(7) + notifyNumberMisCall).toByte())
        mPdu[5] = ((notifyCategoryIDVoicemail.shl(7) + notifyNumberVoicemail).toByte())
        mPdu[6] = ((notifyCategoryIDSocial.shl(7) + notifyNumberSocial).toByte())
        mPdu[7] = ((notifyCategoryIDSchedule.shl(7) + notifyNumberSchedule).toByte())
        mPdu[8] = ((notifyCategoryIDEmail.shl(7) + notifyNumberEmail).toByte())
        mPdu[9] = ((notifyCategoryIDNews.shl(7) + notifyNumberNews).toByte())
        mPdu[10] = ((notifyCategoryIDFitness.shl(7) + notifyNumberFitness).toByte())
        mPdu[11] = ((notifyCategoryIDBusiness.shl(7) + notifyNumberBusiness).toByte())
        mPdu[12] = ((notifyCategoryIDLocation.shl(7) + notifyNumberLocation).toByte())
        // Index 13 is the last slot of the fourteen-byte array. Adding a category means raising
        // PDU_SIZE as well, or this init throws ArrayIndexOutOfBoundsException.
        mPdu[13] = ((notifyCategoryIDEntertainment.shl(7) + notifyNumberEntertainment).toByte())
    }

    /**
     * These getters return the derived values, not the raw counts. Through the secondary
     * constructor, a count of 300 reads back as flag 1 and count 127. They never read mPdu.
     */
    override val notifyCategoryIDOtherValue: Int
        get() = notifyCategoryIDOther
    override val notifyNumberOtherValue: Int
        get() = notifyNumberOther
    override val notifyCategoryIDInCallValue: Int
        get() = notifyCategoryIDInCall
    override val notifyNumberInCallValue: Int
        get() = notifyNumberInCall
    override val notifyCategoryIDMisCallValue: Int
        get() = notifyCategoryIDMisCall
    override val notifyNumberMisCallValue: Int
        get() = notifyNumberMisCall
    override val notifyCategoryIDVoicemailValue: Int
        get() = notifyCategoryIDVoicemail
    override val notifyNumberVoicemailValue: Int
        get() = notifyNumberVoicemail
    override val notifyCategoryIDSocialValue: Int
        get() = notifyCategoryIDSocial
    override val notifyNumberSocialValue: Int
        get() = notifyNumberSocial
    override val notifyCategoryIDScheduleValue: Int
        get() = notifyCategoryIDSchedule
    override val notifyNumberScheduleValue: Int
        get() = notifyNumberSchedule
    override val notifyCategoryIDEmailValue: Int
        get() = notifyCategoryIDEmail
    override val notifyNumberEmailValue: Int
        get() = notifyNumberEmail
    override val notifyCategoryIDNewsValue: Int
        get() = notifyCategoryIDNews
    override val notifyNumberNewsValue: Int
        get() = notifyNumberNews
    override val notifyCategoryIDFitnessValue: Int
        get() = notifyCategoryIDFitness
    override val notifyNumberFitnessValue: Int
        get() = notifyNumberFitness
    override val notifyCategoryIDBusinessValue: Int
        get() = notifyCategoryIDBusiness
    override val notifyNumberBusinessValue: Int
        get() = notifyNumberBusiness
    override val notifyCategoryIDLocationValue: Int
        get() = notifyCategoryIDLocation
    override val notifyNumberLocationValue: Int
        get() = notifyNumberLocation
    override val notifyCategoryIDEntertainmentValue: Int
        get() = notifyCategoryIDEntertainment
    override val notifyNumberEntertainmentValue: Int
        get() = notifyNumberEntertainment

}
