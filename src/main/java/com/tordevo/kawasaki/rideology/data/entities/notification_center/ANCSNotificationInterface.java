/*
 * Read-only fields of one ANCS notification event, each a boxed Integer.
 */
package com.tordevo.kawasaki.rideology.data.entities.notification_center;

public interface ANCSNotificationInterface  {
    Integer geteventId();
    Integer getFlags();
    Integer getCategoryID();
    Integer getCategoryCount();
    Integer getNotificationUID();
}
