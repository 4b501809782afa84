/*
 * Read-only name and position of one riding-log info entry, with its id.
 */
package com.tordevo.kawasaki.rideology.data.entities.riding_log;

public interface RidingLogInfoInterface  {
    Integer getID();
    String getInfoName();
    Integer getInfoPosition();
}
