/*
 * Upgrades a riding log Realm file step by step to the latest schema version, using the same
 * ascending chain as MigrationGeneralSettings. The first step removes a list of classes from the
 * schema. The 10_5 step adds the RidingLogInfo class, and the 10_8 step adds a pause flag to the
 * three log classes. Each step except the last increments the version so the next check picks it
 * up.
 */
package com.tordevo.kawasaki.rideology.data.data_source.migrations

import android.util.Log
import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute
import io.realm.RealmMigration

class MigrationRidingLog : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        var version = oldVersion
        if (version == MigrationConstants.REALM_FOR_VERSION_9_4) {
            Log.i(TAG, "REALM_FOR_VERSION_9_4")
            schema.remove("GeneralSettings")
            schema.remove("RidingLogHeader")
            schema.remove("ServiceIndicator")
            schema.remove("VehicleInformation")
            schema.remove("VehicleInformationFeaturesOrder")
            schema.remove("VehicleSettings")
            schema.remove("VehicleSettingsFeatuersOrder")
            schema.remove("VehicleStatus")

            schema.get("VehicleStatus")?.apply {
                addField("throttlePosition_tmp", Float::class.java)?.apply {
                    transform { obj: DynamicRealmObject ->
                        obj.setFloat("throttlePosition_tmp", obj.getInt("throttlePosition").toFloat())
                    }
                    removeField("throttlePosition")
                    renameField("throttlePosition_tmp", "throttlePosition")
                }
            }

            version++
        }

        if (version == MigrationConstants.REALM_FOR_VERSION_9_6) {
            Log.i(TAG, "REALM_FOR_VERSION_9_6")
            version++
        }

        if (version == MigrationConstants.REALM_FOR_VERSION_9_7) {
            Log.i(TAG, "REALM_FOR_VERSION_9_7")
            version++
        }

        if (version == MigrationConstants.REALM_FOR_VERSION_9_9) {
            Log.i(TAG, "REALM_FOR_VERSION_9_9")
            version++
        }

        if (version == MigrationConstants.REALM_FOR_VERSION_9_11) {
            Log.i(TAG, "REALM_FOR_VERSION_9_11")
            version++
        }

        if (version == MigrationConstants.REALM_FOR_VERSION_10_5) {
            Log.i(TAG, "REALM_FOR_VERSION_10_5")
            // RidingLogInfo is created only when absent, so a file that already holds it passes
            // through. A failure while creating it is logged, and the migration still advances to
            // the next version.
            if (!schema.contains("RidingLogInfo")) {
                try {
                    // id becomes the primary key, and name is marked required, so it cannot hold
                    // null.
                    schema.create("RidingLogInfo")
                            .addField("id", Int::class.java, FieldAttribute.PRIMARY_KEY)
                            .addField("position", Int::class.java, FieldAttribute.REQUIRED)
                            .addField("name", String::class.java, FieldAttribute.REQUIRED)
                } catch (ex: Exception) {
                    Log.e(TAG, ex.message.toString())
                }
            }
            version++
        }

        if (version == MigrationConstants.REALM_FOR_VERSION_10_8) {
            Log.i(TAG, "REALM_FOR_VERSION_10_8")
            // The pause flag is added only when all three log classes exist; if any one is
            // missing, none of them gets the field.
            if (schema.contains("RidingLogHR") && schema.contains("RidingLog") && schema.contains("RidingLogMR")) {
                schema.get("RidingLogHR")?.apply {
                    addField("isPaused", Boolean::class.java)?.apply {
                        // Existing rows get isPaused set to false by the transform, so older logs
                        // read as not paused.
                        transform { obj: DynamicRealmObject -> obj.setBoolean("isPaused", false) }
                    }
                }
                schema.get("RidingLog")?.apply {
                    addField("isPaused", Boolean::class.java)?.apply {
                        transform { obj: DynamicRealmObject -> obj.setBoolean("isPaused", false) }
                    }
                }
                schema.get("RidingLogMR")?.apply {
                    addField("isPaused", Boolean::class.java)?.apply {
                        transform { obj: DynamicRealmObject -> obj.setBoolean("isPaused", false) }
                    }
                }
            }
        }
    }

    /**
     * Equality and hash by class alone let Realm treat two configurations that use separate
     * MigrationRidingLog instances as the same.
     */
    override fun hashCode(): Int {
        return MigrationRidingLog::class.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is MigrationRidingLog
    }

    companion object {
        const val TAG: String = "MigrationRidingLog"
    }
}
