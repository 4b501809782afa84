/*
 * Read-only view of one stored vehicle-settings file: its identity (ID, position, version, file
 * name, comments), then each setting as a boxed Integer that may be null. No setters are declared,
 * so code holding only this type can read a file but not change it.
 */
package com.tordevo.kawasaki.rideology.data.entities.vehicle_settings;

public interface VehicleSettingsInterface  {

    /**
     * Unlike every other getter here, getID has no Value suffix.
     */
    Integer getID();

    Integer getSettingPosition();

    Long getVersionValue();

    String getFileNameValue();

    String getCommentsValue();

    /**
     * Each nullable value here has a non-null User counterpart further down, for example
     * KECSModeValue and KECSModeUserValue.
     */
    Integer getKECSModeValue();

    Integer getPowerModeValue();

    Integer getRainModeValue();

    Integer getRiderModeValue();

    Integer getPresetModeValue();

    Integer getFrCompValue();

    Integer getFrTensValue();

    Integer getRrCompValue();

    Integer getRrTensValue();

    Integer getLoadAdjustmentValue();

    Integer getPreloadModeValue();

    Integer getKLCMValue();

    Integer getKTRCValue();

    Integer getKQSValue();

    Integer getKEBCValue();

    Integer getKECSModeUserValue();

    Integer getPowerModeUserValue();

    Integer getRainModeUserValue();

    Integer getRiderModeUserValue();

    Integer getPresetModeUserValue();

    Integer getFrCompUserValue();

    Integer getFrTensUserValue();

    Integer getRrCompUserValue();

    Integer getRrTensUserValue();

    Integer getLoadAdjustmentUserValue();

    Integer getPreloadModeUserValue();

    Integer getKLCMUserValue();

    Integer getKTRCUserValue();

    Integer getKQSUserValue();

    Integer getKEBCUserValue();

    /**
     * toString is redeclared here, although every class already inherits one from Object.
     */
    String toString();
}
