/*
 * Read-only summary of one riding log: name, time span, distance, duration, model and thumbnail
 * paths.
 */
package com.tordevo.kawasaki.rideology.data.entities.riding_log;

import java.util.Date;

public interface RidingLogHeaderInterface  {
    Integer getID();
    String getTripName();
    Date getStartDate();
    Date getEndDate();
    String getClusterName();
    Double getTotalDistanceKm();
    Integer getMinutesDuration();
    Integer getFieldsConfiguration();
    /**
     * A boxed Boolean, so an implementation can answer null as well as true or false.
     */
    Boolean getIsOldLog();
    Integer getSampleVer();
    Integer getModelID();
    String getCustomThumbnailPath();
    String getMapThumbnailPath();
    Integer getThumbnailOption();
}
