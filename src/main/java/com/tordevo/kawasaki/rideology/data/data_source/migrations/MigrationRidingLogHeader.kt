/*
 * Brings a Realm file up to the current RidingLogHeader schema by running numbered steps in order.
 * Each step fires only when the running version equals its number and then bumps it, so one call
 * walks from the stored version through every later step. Step 0 drops the other listed model
 * classes. Steps 1 to 4 add fields to RidingLogHeader and fill them on rows already stored. Steps
 * 5 and 6 only log.
 */
package com.tordevo.kawasaki.rideology.data.data_source.migrations

import android.util.Log

import io.realm.DynamicRealm
import io.realm.RealmMigration
import io.realm.RealmSchema

class MigrationRidingLogHeader : RealmMigration {

    /**
     * Realm passes the file's stored schema version. Example: a file at version 2 runs steps 2, 3,
     * 4 and 5, ends at 6, and then step 6 logs.
     */
    override fun migrate(
        realm: DynamicRealm,
        oldVersion: Long,
        newVersion: Long
    ) {
        // A local copy shadows the parameter so steps can advance it; the checks are separate ifs,
        // not else-if, so each next step sees the bumped value.
        var oldVersion = oldVersion
        val schema: RealmSchema = realm.schema
        // RidingLogHeader is not in this list, so its class and rows survive.
        if (oldVersion == NON_DEFAULT_RIDING_LOG_VERSION.toLong()) {
            schema.remove("GeneralSettings")
            schema.remove("RidingLog")
            schema.remove("RidingLogHR")
            schema.remove("RidingLogMR")
            schema.remove("ServiceIndicator")
            schema.remove("TripChartOptionsOrder")
            schema.remove("VehicleInformation")
            schema.remove("VehicleInformationFeaturesOrder")
            schema.remove("VehicleSettings")
            schema.remove("VehicleSettingsFeatuersOrder")
            schema.remove("VehicleStatus")
            oldVersion++
        }
        if (oldVersion == 1L) {
            Log.i(TAG, "Implement the changes for release 9.7 crurrent version: ${oldVersion}")
            // The safe calls skip this step without error when RidingLogHeader is absent;
            // transform writes the default into each existing row.
            schema.get("RidingLogHeader")?.addField("fieldConfiguration", Int::class.java)
                ?.transform { obj -> obj.setInt("fieldConfiguration", DEFAULT_FIELDS_CONFIGURATION) }
            oldVersion++
        }
        if (oldVersion == 2L) {
            Log.i(TAG, "Implement the changes for release 9.7 current version: ${oldVersion}")
            // Every header stored before this step is marked true.
            schema.get("RidingLogHeader")?.addField("isOldLog", Boolean::class.java)
                ?.transform { obj -> obj.setBoolean("isOldLog", true) }
            oldVersion++
        }
        if (oldVersion == 3L) {
            Log.i(TAG, "Implement the changes for release 9.9 current version: ${oldVersion}")
            val realmObj = schema.get("RidingLogHeader")
            // addField throws on a field that already exists, so the field is added only when
            // missing, and existing rows then get 255.
            val exists: Boolean = realmObj!!.hasField("model")
            if (!exists) {
                Log.i(TAG, "Field model not exist in RidingLogHeader schema!!")
                realmObj.addField("model", Int::class.java).transform {obj ->
                    obj.setInt("model", 255)
                }
            }else{
                Log.i(TAG, "Field model already exist in RidingLogHeader schema!!")
            }
            oldVersion++
        }
        if (oldVersion  == 4L) {
            Log.i(TAG, "Implement the changes for release 9.11 current version: ${oldVersion}")
            val realmObj = schema.get("RidingLogHeader")
            val exists: Boolean = realmObj!!.hasField("sampleVersion")
            if (!exists) {
                Log.i(
                    TAG, "Field sampleVersion not exist in RidingLogHeader schema!!"
                )
                realmObj.addField("sampleVersion", Int::class.java).transform { obj ->
                    obj.setInt(
                        "sampleVersion",
                        0
                    )
                }
            } else {
                Log.i(
                    TAG,
                    "Field sampleVersion already exist in RidingLogHeader schema!!"
                )
            }
            // Adds isOldLog again when the file lacks it, marking existing rows true as step 2
            // does.
            val isOldExist = realmObj!!.hasField("isOldLog")
            if (!isOldExist && realmObj != null) {
                realmObj.addField("isOldLog", Boolean::class.java)
                    .transform { obj -> obj.setBoolean("isOldLog", true) }
            }
            oldVersion++
        }
        if (oldVersion == 5L) {
            Log.i(TAG, "REALM_FOR_VERSION_10_5")
            oldVersion++
        }
        // Last step; it leaves the version unchanged.
        if (oldVersion == 6L) {
            Log.i(TAG, "REALM_FOR_VERSION_10_8")
        }
    }

    /**
     * All instances share one hash and compare equal, so Realm configurations built with separate
     * instances of this migration count as the same.
     */
    override fun hashCode(): Int {
        return MigrationRidingLogHeader::class.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other is MigrationRidingLogHeader
    }

    companion object {

        private const val TAG = "MigrationRidingLogH"
        private const val NON_DEFAULT_RIDING_LOG_VERSION = 0
        private const val DEFAULT_FIELDS_CONFIGURATION = 3673 //b'111001011001'
    }


}
