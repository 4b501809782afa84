/*
 * Stores one GeneralSettings record per vehicle model in Realm, with each model in its own Realm
 * file. Both operations open the file through getRealmFor, work inside a write transaction and
 * close the instance. The read hands back a detached copy. The update writes a new GeneralSettings
 * built from the given interface and reports success as a Boolean.
 */
package com.tordevo.kawasaki.rideology.data.data_source.general_settings

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.migrations.MigrationConstants
import com.tordevo.kawasaki.rideology.data.data_source.migrations.MigrationGeneralSettings
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.annotations.RealmModule

object GeneralSettingsDataSource : GeneralSettingsDataSourceInterface {
    private const val REALM_NAME = "GeneralSettingsDataSource"
    private const val TAG: String = "GeneralSetDataSource"

    /**
     * Limits the schema of these Realm files to the GeneralSettings class;
     * MigrationGeneralSettings removes other classes when upgrading from version 0.
     */
    @RealmModule(classes = [GeneralSettings::class])
    private class GeneralSettingsModule

    //-----------------------------------------------------------------------------------------//
    override fun getGeneralSettingsFor(model: VehicleModel): GeneralSettingsInterface? {
        Log.i(TAG, "getGeneralSettingsFor: for model= " + model.commercialName)
        val realm: Realm = getRealmFor(model)
        var settings: GeneralSettings? = null
        try {
            realm.beginTransaction()
            val generalSettings = realm.where(
                    GeneralSettings::class.java
            ).findFirst()
            if (generalSettings != null) {
                // copyFromRealm detaches the object so it stays readable after the realm is
                // closed; with no stored record, settings stays null.
                settings = realm.copyFromRealm(generalSettings)
            }
            realm.commitTransaction()
            realm.close()
        } catch (e: Exception) {
            Log.e(TAG, "error : " + e.message)
        }
        // Null both when no record exists and when the read threw.
        return settings
    }

    //-----------------------------------------------------------------------------------------//
    override fun updateGeneralSettings(model: VehicleModel, settings: GeneralSettingsInterface): Boolean {
        Log.i(TAG, "updateGeneralSettings: frequencyRindingLog=" + settings.frequencyRidingLogValue)
        val realm: Realm = getRealmFor(model)
        val generalSettings = GeneralSettings(settings)
        var success = false
        try {
            realm.beginTransaction()
            // Inserts the record, or replaces the stored one that has the same primary key.
            realm.copyToRealmOrUpdate(generalSettings)
            realm.commitTransaction()
            realm.close()
            success = true
        } catch (e: Exception) {
            Log.e(TAG, "exception : " + e.message)
            // On failure the open transaction is rolled back before closing, so the instance is
            // not left mid-write, and the method then returns false.
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
            if (!realm.isClosed) {
                realm.close()
            }
        }
        return success
    }

    //-----------------------------------------------------------------------------------------//

    private fun getRealmFor(model: VehicleModel): Realm {
        return Realm.getInstance(
                RealmConfiguration.Builder()
                        .name(REALM_NAME + model.modelID)
                        .modules(GeneralSettingsModule())
                        .schemaVersion(MigrationConstants.REALM_LAST_VERSION)
                        .migration(MigrationGeneralSettings())
                        .build()
                )
    }

}
