/*
 * Upgrades the Realm schema behind vehicle settings in numbered steps, starting at whatever
 * version is stored on the device. The migrate method keeps a running version counter and runs one
 * if-block per step. Each block bumps the counter, so a device on an old schema passes through
 * every later block in a single call. Steps 0 and 5 change the schema. Step 0 drops ten classes,
 * and step 5 adds user fields to VehicleSettings, resets its preset values and stamps a version
 * field. The other steps only log. All instances of the migration compare equal.
 */
package com.tordevo.kawasaki.rideology.data.data_source.migrations

import android.util.Log
import io.realm.DynamicRealm
import io.realm.RealmMigration
import io.realm.RealmObjectSchema

/**
 * MigrationVehicleSettings is a class that performs the migration of the vehicle settings Realm
 *
 * @property TAG tag for log under this class
 *
 */
class MigrationVehicleSettings : RealmMigration {
    companion object {
        /**
         * Shared tag used by every log call in migrate.
         */
        const val TAG = "MigrationVehicleSetting"
    }

    /**
     * Migrates the schema step by step, starting from the old version
     *
     * @param realm Specifies the DynamicRealm, which can be used to query and configure schema
     * @param oldVersion schema version before migration
     * @param newVersion schema version after migration.
     */
    @Override
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // Every step edits this one dynamic schema object, so a class removed in step 0 is already
        // gone when later steps run.
        val schema = realm.schema

        // Works as a cursor through the steps. With oldVersion 3, the blocks for 3, 4, 5 and 6 run
        // in order and the counter ends at 7. With oldVersion 6, only the last block runs.
        var currentVersion = oldVersion

        // Step 0 removes these classes along with their stored objects, and keeps only what the
        // later steps touch, such as VehicleSettings. Calling remove on a class name the schema
        // lacks is not guarded here.
        if (currentVersion == 0L) {
            schema.remove("GeneralSettings")
            schema.remove("RidingLog")
            schema.remove("RidingLogHR")
            schema.remove("RidingLogHeader")
            schema.remove("RidingLogMR")
            schema.remove("ServiceIndicator")
            schema.remove("TripChartOptionsOrder")
            schema.remove("VehicleInformation")
            schema.remove("VehicleInformationFeaturesOrder")
            schema.remove("VehicleStatus")
            currentVersion++
        }
        // Steps 1 to 4 make no schema change. They exist so the counter can advance through each
        // stored version and reach step 5.
        if (currentVersion == 1L) {
            Log.i(TAG, "REALM_FOR_VERSION_9_6")
            currentVersion++
        }
        if (currentVersion == 2L) {
            Log.i(TAG, "REALM_FOR_VERSION_9_7")
            currentVersion++
        }

        if (currentVersion == 3L) {
            Log.i(TAG, "REALM_FOR_VERSION_9_9")
            currentVersion++
        }

        if (currentVersion == 4L) {
            Log.i(TAG, "REALM_FOR_VERSION_9_11")
            currentVersion++
        }

        // Step 5 adds the per-field user columns, then resets the existing presets and adds the
        // version field. Each addition is guarded by hasField, so a schema that already has a
        // field skips it and leaves its data as it is.
        if (currentVersion == 5L) {
            Log.i(TAG, "REALM_FOR_VERSION_10_5")
            Log.i(
                TAG,
                "Implement the changes for release 10.5 current version: $currentVersion"
            )
            // The lookup is by class name. The non-null assertion on the next line means this step
            // expects VehicleSettings to exist after step 0.
            val realmObj: RealmObjectSchema? = schema["VehicleSettings"]
            // A new int column starts with the default value for every existing object. The
            // transform that follows overwrites it with 255 on each stored VehicleSettings object.
            if (!realmObj!!.hasField("ktrc_user")) {
                // Only this first addition is wrapped. If it throws, the exception message is
                // logged and the step carries on with the remaining fields.
                try {
                    Log.i(TAG, "Field ktrc_user not exist in VehicleSettings schema!!")
                    realmObj.addField("ktrc_user", Int::class.javaPrimitiveType)
                        ?.transform {
                            Log.i(TAG, "Add field configuration for ktrc_user")
                            it.setInt("ktrc_user", 255)
                        }
                } catch (e: Exception) {
                    Log.e(TAG, e.message)
                }
            } else {
                Log.i(TAG, "Field ktrc_user already exist in VehicleSettings schema!!")
            }

            // The same check, add and fill-with-255 pattern repeats for each user field below. The
            // blocks are independent, so one field being present does not affect the others.
            if (!realmObj.hasField("powerMode_user")) {
                Log.i(TAG, "Field powerMode_user not exist in VehicleSettings schema!!")
                realmObj.addField("powerMode_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for powerMode_user")
                        it.setInt("powerMode_user", 255)
                    }
            } else {
                Log.i(TAG, "Field powerMode_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("kqs_user")) {
                Log.i(TAG, "Field kqs_user not exist in VehicleSettings schema!!")
                realmObj.addField("kqs_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for kqs_user")
                        it.setInt("kqs_user", 255)
                    }
            } else {
                Log.i(TAG, "Field kqs_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("kebc_user")) {
                Log.i(TAG, "Field kebc_user not exist in VehicleSettings schema!!")
                realmObj.addField("kebc_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for kebc_user")
                        it.setInt("kebc_user", 255)
                    }
            } else {
                Log.i(TAG, "Field kebc_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("klcm_user")) {
                Log.i(TAG, "Field klcm_user not exist in VehicleSettings schema!!")
                realmObj.addField("klcm_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for ")
                        it.setInt("klcm_user", 255)
                    }
            } else {
                Log.i(TAG, "Field klcm_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("loadAdjustment_user")) {
                Log.i(TAG, "Field loadAdjustment_user not exist in VehicleSettings schema!!")
                realmObj.addField("loadAdjustment_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for ")
                        it.setInt("loadAdjustment_user", 255)
                    }
            } else {
                Log.i(TAG, "Field loadAdjustment_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("preloadMode_user")) {
                Log.i(TAG, "Field preloadMode_user not exist in VehicleSettings schema!!")
                realmObj.addField("preloadMode_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for ")
                        it.setInt("preloadMode_user", 255)
                    }
            } else {
                Log.i(TAG, "Field preloadMode_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("presetMode_user")) {
                Log.i(TAG, "Field presetMode_user not exist in VehicleSettings schema!!")
                realmObj.addField("presetMode_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for ")
                        it.setInt("presetMode_user", 255)
                    }
            } else {
                Log.i(TAG, "Field presetMode_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("kecsMode_user")) {
                Log.i(TAG, "Field kecsMode_user not exist in VehicleSettings schema!!")
                realmObj.addField("kecsMode_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for ")
                        it.setInt("kecsMode_user", 255)
                    }
            } else {
                Log.i(TAG, "Field kecsMode_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("frComp_user")) {
                Log.i(TAG, "Field frComp_user not exist in VehicleSettings schema!!")
                realmObj.addField("frComp_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for ")
                        it.setInt("frComp_user", 255)
                    }
            } else {
                Log.i(TAG, "Field frComp_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("frTens_user")) {
                Log.i(TAG, "Field frTens_user not exist in VehicleSettings schema!!")
                realmObj.addField("frTens_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for ")
                        it.setInt("frTens_user", 255)
                    }
            } else {
                Log.i(TAG, "Field frTens_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("rrComp_user")) {
                Log.i(TAG, "Field rrComp_user not exist in VehicleSettings schema!!")
                realmObj.addField("rrComp_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for ")
                        it.setInt("rrComp_user", 255)
                    }
            } else {
                Log.i(TAG, "Field rrComp_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("rrTens_user")) {
                Log.i(TAG, "Field rrTens_user not exist in VehicleSettings schema!!")
                realmObj.addField("rrTens_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for ")
                        it.setInt("rrTens_user", 255)
                    }
            } else {
                Log.i(TAG, "Field rrTens_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("riderMode_user")) {
                Log.i(TAG, "Field riderMode_user not exist in VehicleSettings schema!!")
                realmObj.addField("riderMode_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for ")
                        it.setInt("riderMode_user", 255)
                    }
            } else {
                Log.i(TAG, "Field riderMode_user already exist in VehicleSettings schema!!")
            }

            if (!realmObj.hasField("rainMode_user")) {
                Log.i(TAG, "Field rainMode_user not exist in VehicleSettings schema!!")
                realmObj.addField("rainMode_user", Int::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field configuration for ")
                        it.setInt("rainMode_user", 255)
                    }
            } else {
                Log.i(TAG, "Field rainMode_user already exist in VehicleSettings schema!!")
            }

            // The missing version field marks presets that have not been reset yet. The field is
            // added only after the reset below, so a schema that already has it skips both the
            // reset and the renumbering.
            if (!realmObj.hasField("version")) {
                // Reset the modes of non-custom presets and renumber the positions starting at 1
                var currentUid = 1
                realmObj.transform {
                    val mode = it.getInt("presetMode")
                    // Presets whose presetMode is 4 keep their values except riderMode and
                    // rainMode. Every other preset gets the fixed set of values below.
                    if (mode != 4) {
                        it.setInt("powerMode", 1)
                        it.setInt("ktrc", 3)
                        it.setInt("kecsMode", 2)
                        it.setInt("frTens", 6)
                        it.setInt("frComp", 6)
                        it.setInt("rrTens", 6)
                        it.setInt("rrComp", 6)
                        it.setInt("riderMode", 1)
                        it.setInt("rainMode", 0)
                        // The mode 3 check comes after the general reset, so for mode 3 rainMode
                        // ends at 2 instead of 0.
                        if (mode == 3)
                            it.setInt("rainMode", 2)
                    } else {
                        it.setInt("riderMode", 2)
                        it.setInt("rainMode", 0)
                    }
                    // Objects with position 0 keep it and do not use a number. For example,
                    // positions 0, 5, 7 visited in that order become 0, 1, 2.
                    if (it.getInt("position") != 0) {
                        it.setInt("position", currentUid)
                        currentUid++
                    }
                }
                // Because the counter is still 5 at this point, every existing object gets version
                // 5.
                realmObj.addField("version", Long::class.javaPrimitiveType)
                    ?.transform {
                        Log.i(TAG, "Add field version for VehicleSettings")
                        it.setLong("version", currentVersion)
                    }
            }
            // The counter advances whether or not the version block ran, so step 6 is always
            // reached from here.
            currentVersion++
        }

        // The last step only logs. After it the counter is 7 for any oldVersion from 0 to 6.
        if (currentVersion == 6L) {
            Log.i(TAG, "REALM_FOR_VERSION_10_8")
            currentVersion++
        }
    }

    @Override
    override fun hashCode(): Int {
        // The hash comes from the class and not the instance, which matches equals below, where
        // all instances are equal.
        return MigrationVehicleSettings::class.hashCode()
    }

    @Override
    override fun equals(other: Any?): Boolean {
        // Any two instances count as equal, so configurations built with separate instances of
        // this migration compare as the same migration.
        return other is MigrationVehicleSettings
    }

}
