/*
 * Declares a read-only contract that pairs each notification kind with a nullable category ID and
 * a nullable count. Implementers supply every value; nothing here computes them.
 */
package com.tordevo.kawasaki.rideology.data.entities.notification_center

interface NotifyIconInterface {
    /**
     * Each notifyCategoryID property has a notifyNumber partner for the same kind, and all are
     * nullable, so readers must handle a missing value.
     */
    val notifyCategoryIDOtherValue: Int?

    val notifyCategoryIDInCallValue: Int?

    val notifyCategoryIDMisCallValue: Int?

    val notifyCategoryIDVoicemailValue: Int?

    val notifyCategoryIDSocialValue: Int?

    val notifyCategoryIDScheduleValue: Int?

    val notifyCategoryIDEmailValue: Int?

    val notifyCategoryIDNewsValue: Int?

    val notifyCategoryIDFitnessValue: Int?

    val notifyCategoryIDBusinessValue: Int?

    val notifyCategoryIDLocationValue: Int?

    val notifyCategoryIDEntertainmentValue: Int?

    val notifyNumberOtherValue: Int?

    val notifyNumberInCallValue: Int?

    val notifyNumberMisCallValue: Int?

    val notifyNumberVoicemailValue: Int?

    val notifyNumberSocialValue: Int?

    val notifyNumberScheduleValue: Int?

    val notifyNumberEmailValue: Int?

    val notifyNumberNewsValue: Int?

    val notifyNumberFitnessValue: Int?

    val notifyNumberBusinessValue: Int?

    val notifyNumberLocationValue: Int?

    val notifyNumberEntertainmentValue: Int?

}
