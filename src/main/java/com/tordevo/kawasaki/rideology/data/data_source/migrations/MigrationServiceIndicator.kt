/*
 * Upgrades the Realm file that holds ServiceIndicator. Step 0 drops the other listed model
 * classes, including RidingLogHeader, and steps 1 to 6 change no schema and only log. Each step
 * runs when the running version equals its number and then advances it, so a file at version 4
 * logs steps 4, 5 and 6 in turn.
 */
package com.tordevo.kawasaki.rideology.data.data_source.migrations

import android.util.Log

import io.realm.DynamicRealm
import io.realm.RealmMigration
import io.realm.RealmSchema

class MigrationServiceIndicator: RealmMigration  {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        var oldVersion = oldVersion
        val schema: RealmSchema = realm.schema
        // ServiceIndicator is not in this list, so its class and rows survive.
        if (oldVersion == 0L) {
            schema.remove("GeneralSettings")
            schema.remove("RidingLog")
            schema.remove("RidingLogHR")
            schema.remove("RidingLogHeader")
            schema.remove("RidingLogMR")
            schema.remove("TripChartOptionsOrder")
            schema.remove("VehicleInformation")
            schema.remove("VehicleInformationFeaturesOrder")
            schema.remove("VehicleSettings")
            schema.remove("VehicleSettingsFeatuersOrder")
            schema.remove("VehicleStatus")
            oldVersion++
        }

        if (oldVersion == 1L) {
            Log.i(TAG, "REALM_FOR_VERSION_9_6")
            oldVersion++
        }

        if (oldVersion == 2L) {
            Log.i(TAG, "REALM_FOR_VERSION_9_7")
            oldVersion++
        }
        if (oldVersion == 3L) {
            Log.i(TAG, "REALM_FOR_VERSION_9_9")
            oldVersion++
        }

        if (oldVersion == 4L) {
            Log.i(TAG, "REALM_FOR_VERSION_9_11")
            oldVersion++
        }

        if (oldVersion == 5L) {
            Log.i(TAG, "REALM_FOR_VERSION_10_5")
            oldVersion++
        }
        // Final step; it does not advance the version.
        if (oldVersion == 6L) {
            Log.i(TAG, "REALM_FOR_VERSION_10_8")
        }
    }

    /**
     * Every instance compares equal with one shared hash, so configurations made with different
     * instances still match.
     */
    override fun hashCode(): Int {
        return MigrationServiceIndicator::class.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is MigrationServiceIndicator
    }

    companion object {
        const val TAG = "MigrationServiceInd"
    }
}
