/*
 * Upgrades a general settings Realm file from its stored schema version to the latest one. The
 * checks run in ascending order and each one bumps the version, so an old file passes through
 * every later step in turn.
 */
package com.tordevo.kawasaki.rideology.data.data_source.migrations

import android.util.Log
import io.realm.DynamicRealm
import io.realm.RealmMigration

class MigrationGeneralSettings : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        var oldV = oldVersion
        val schema = realm.schema

        // The step from version 0 removes these classes, none of which GeneralSettingsModule
        // declares.
        if (oldV == MigrationConstants.REALM_FOR_VERSION_9_4) {
            Log.i(TAG, "REALM_FOR_VERSION_9_4")
            schema.remove("RidingLog")
            schema.remove("RidingLogHR")
            schema.remove("RidingLogHeader")
            schema.remove("RidingLogMR")
            schema.remove("ServiceIndicator")
            schema.remove("TripChartOptionsOrder")
            schema.remove("VehicleInformation")
            schema.remove("VehicleInformationFeaturesOrder")
            schema.remove("VehicleSettings")
            schema.remove("VehicleSettingsFeatuersOrder")
            schema.remove("VehicleStatus")
            oldV++
        }

        // Steps 1 through 5 change no schema and only advance; for example, a file at version 4
        // logs the 9_11 and 10_5 steps and ends at 6.
        if (oldV == MigrationConstants.REALM_FOR_VERSION_9_6) {
            Log.i(TAG, "REALM_FOR_VERSION_9_6")
            oldV++
        }

        if (oldV == MigrationConstants.REALM_FOR_VERSION_9_7) {
            Log.i(TAG, "REALM_FOR_VERSION_9_7")
            oldV++
        }

        if (oldV == MigrationConstants.REALM_FOR_VERSION_9_9) {
            Log.i(TAG, "REALM_FOR_VERSION_9_9")
            oldV++
        }

        if (oldV == MigrationConstants.REALM_FOR_VERSION_9_11) {
            Log.i(TAG, "REALM_FOR_VERSION_9_11")
            oldV++
        }

        if (oldV == MigrationConstants.REALM_FOR_VERSION_10_5) {
            Log.i(TAG, "REALM_FOR_VERSION_10_5")
            oldV++
        }
        if (oldV == MigrationConstants.REALM_FOR_VERSION_10_8) {
            Log.i(TAG, "REALM_FOR_VERSION_10_8")
        }

    }

    /**
     * Realm compares the configurations of an open file, and getRealmFor builds a new instance
     * each time, so equality and hash go by class alone.
     */
    override fun hashCode(): Int {
        return MigrationGeneralSettings::class.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is MigrationGeneralSettings
    }

    companion object {
        const val TAG: String = "MigrationGeneralSett"
    }
}
