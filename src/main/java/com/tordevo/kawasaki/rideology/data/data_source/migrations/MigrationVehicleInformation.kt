/*
 * Runs numbered upgrade steps on a Realm file in order, each firing when the running version
 * equals its number and then advancing it, so a file at version 0 passes through all seven. Step 0
 * prunes the other listed classes and retypes VehicleStatus.throttlePosition, step 6 adds a field
 * to VehicleInformationFeaturesOrder, and the steps between only log.
 */
package com.tordevo.kawasaki.rideology.data.data_source.migrations

import android.util.Log

import io.realm.DynamicRealm
import io.realm.RealmFieldType
import io.realm.RealmMigration
import io.realm.RealmSchema

/**
 * Upgrades the Realm file holding VehicleInformation, VehicleInformationFeaturesOrder and
 * VehicleStatus. Only versions 0 and 6 change the schema.
 */
class MigrationVehicleInformation: RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        var oldVersion = oldVersion
        val schema: RealmSchema = realm.schema
        // A field cannot change type in place, so the value is copied into a new float field, the
        // integer field is removed, and the new one takes the old name. Removing first would lose
        // the data, and renaming first would clash with the existing name.
        if (oldVersion == 0L) {
            schema.remove("GeneralSettings")
            schema.remove("RidingLog")
            schema.remove("RidingLogHR")
            schema.remove("RidingLogHeader")
            schema.remove("RidingLogMR")
            schema.remove("ServiceIndicator")
            schema.remove("TripChartOptionsOrder")
            schema.remove("VehicleSettings")
            schema.remove("VehicleSettingsFeatuersOrder")

            // Convert throttlePosition from int to float via a temporary field
            schema.get("VehicleStatus")
                ?.addField("throttlePosition_tmp", Float::class.java)?.transform { obj ->
                    if (obj.getFieldType("throttlePosition") !== RealmFieldType.INTEGER) {
                        // Leaves only this row's lambda, not migrate; the row keeps the float
                        // default, since getInt applies only to INTEGER fields.
                        return@transform
                    }
                    // Example: a stored throttlePosition of 42 becomes 42.0f.
                    obj.setFloat(
                        "throttlePosition_tmp",
                        obj.getInt("throttlePosition").toFloat()
                    )
                }?.removeField("throttlePosition")
                ?.renameField("throttlePosition_tmp", "throttlePosition")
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
        if (oldVersion == 6L) {
            Log.i(TAG, "REALM_FOR_VERSION_10_8")
            // javaObjectType makes the field a nullable Integer, and with no transform every
            // existing row holds null.
            schema.get("VehicleInformationFeaturesOrder")
                ?.addField("fuelConsumptionPosition", Int::class.javaObjectType)
        }
    }

    /**
     * One hash and equality for all instances let configurations that use separate instances
     * match.
     */
    override fun hashCode(): Int {
        return MigrationVehicleInformation::class.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is MigrationVehicleInformation
    }

    companion object {
        const val TAG = "MigrationVehicleInfo"
    }

}
