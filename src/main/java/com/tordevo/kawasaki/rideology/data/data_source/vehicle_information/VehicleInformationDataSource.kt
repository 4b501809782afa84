/*
 * Stores and reads vehicle data for one motorcycle model at a time in Realm, with a separate Realm
 * file per model ID. Each public method opens that model's Realm through getRealm, runs one write
 * transaction around a single query or upsert, and closes the instance. Queries are copied out
 * with copyFromRealm, so callers get detached objects. Vehicle status and feature order are each
 * kept as a single row with primary key ID. The feature order is passed around as a map from
 * display position to feature code and stored as one position field per feature.
 */
package com.tordevo.kawasaki.rideology.data.data_source.vehicle_information

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.migrations.MigrationVehicleInformation
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleStatus
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleStatusInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.annotations.RealmModule

object VehicleInformationDataSource : VehicleInformationDataSourceInterface {
    /**
     * Limits the schema to these three classes, so each per-model Realm file holds only these
     * tables.
     */
    @RealmModule(classes = [VehicleInformation::class, VehicleInformationFeaturesOrder::class, VehicleStatus::class])
    private class VehicleInformationModule

    private const val TAG = "VehicleInfoDataSource";
    private const val REALM_NAME = "Realm-VehicleInformation";
    /**
     * Shared primary key for the status row and the feature-order row, so each model's file keeps
     * at most one of each and every save replaces it.
     */
    private const val ID = 0;

    /**
     * Returns a detached copy of the row whose modelID matches the given model, or null when any
     * step throws.
     */
    override fun getVehicleInformationFor(model: VehicleModel): VehicleInformationInterface? {
        Log.i(TAG, "getVehicleInformationFor: modelID= ${model.modelID}");
        val realm = this.getRealm(model);
        return try {
            realm.beginTransaction();

            val vii = realm.copyFromRealm(
                realm.where(VehicleInformation::class.java).equalTo("modelID", model.modelID).findFirst()
            )

            realm.commitTransaction();
            realm.close();
            // A null copy fails the !! check here, and the catch below turns that into a null
            // result.
            Log.i(TAG, "Vehicle Information: ${vii!!.description()}")
            vii
        }
        catch (e: Exception) {
            // The transaction is only rolled back and the Realm closed when the failure came
            // before the commit.
            if(realm.isInTransaction) { realm.cancelTransaction(); realm.close(); }
            Log.e(TAG, "getVehicleInformationFor Error : ${e.message}")
            null
        }
    }

    override fun updateVehicleInformation(
        model: VehicleModel,
        information: VehicleInformationInterface
    ): Boolean {
        Log.i(TAG, "updateVehicleInformation: modelID= ${model.modelID}");
        // Converts the caller's interface object into the Realm class tied to this model before it
        // is saved.
        val defaultVehicleInfo = VehicleInformation( information, model )

        val realm = this.getRealm(model);
        var successfulSave = false;
        try {
            realm.beginTransaction();
            // Inserts the row, or overwrites the existing row that has the same primary key.
            realm.copyToRealmOrUpdate(defaultVehicleInfo);
            realm.commitTransaction();
            realm.close();
            successfulSave = true
        }
        catch (e: Exception) {
            if(realm.isInTransaction) { realm.cancelTransaction(); realm.close(); }
            Log.e(TAG, "exception : ${e.message}")
        }

        Log.i(TAG, "Realm save completed: $successfulSave")
        return successfulSave
    }

    override fun getVehicleStatus(model: VehicleModel): VehicleStatusInterface? {
        Log.i(TAG, "getVehicleStatus: modelID = ${model.modelID}")
        val realm = this.getRealm(model)
        return try {
            realm.beginTransaction()

            // No filter is applied because updateVehicleStatus always writes under the fixed ID,
            // so the file holds at most one status row.
            val vsi = realm.copyFromRealm(
                realm.where(VehicleStatus::class.java).findFirst()
            )

            realm.commitTransaction();
            realm.close();

            vsi;
        }
        catch (e: Exception) {
            Log.i(TAG, "getVehicleStatus Error: ${e.message}")
            if (realm.isInTransaction) {
                realm.cancelTransaction();
                realm.close();
            }
            Log.e(TAG, "getVehicleStatus Error: ${e.message}")
            null;
        }
    }

    override fun updateVehicleStatus(model: VehicleModel, status: VehicleStatusInterface): Boolean {
        Log.i(TAG, "updateVehicleStatus: modelId = ${model.modelID}")
        // Copies each interface value into a Realm object with the fixed ID, so a later save
        // overwrites the earlier status.
        val realmVehicleStatus = VehicleStatus(
            id = ID, wheelSpeed = status.wheelSpeedValue, fiEcuError = status.fiEcuCommuncationErrorValue,
            gearPosition = status.gearPositionValue, throttlePosition = status.throttlePositionValue, batteryVoltage = status.batteryVoltageValue,
        )

        val realm = this.getRealm(model);
        var successfulSave = false;
        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(realmVehicleStatus);
            realm.commitTransaction();
            realm.close();
            successfulSave = true;
        }
        catch (e: Exception) {
            if(realm.isInTransaction) { realm.cancelTransaction(); realm.close(); }
            Log.e(TAG, "updateVehicleStatus Error: ${e.message}")
        }

        Log.i(TAG, "Realm vehicle status save completed: $successfulSave")
        return successfulSave
    }

    override fun getVehicleInformationFeaturesOrder(model: VehicleModel): HashMap<Int, Int>? {
        val realm = this.getRealm(model);
        val featureOrder: HashMap<Int, Int>? = try {
            realm.beginTransaction();

            val result = realm.copyFromRealm( realm.where( VehicleInformationFeaturesOrder::class.java ).findFirst() )

            realm.commitTransaction();
            realm.close();
            // Turns the stored per-feature positions back into a position-to-code map; yields null
            // when no row was found.
            result?.getOrderMap();
        }
        catch (e: Exception) {
            if(realm.isInTransaction) { realm.cancelTransaction(); realm.close(); }
            e.printStackTrace();
            Log.e(TAG, "getVehicleInformationFeaturesOrder: Error: \n ${e.message}")
            null
        }

        Log.i(TAG, "getVehicleInformationFeaturesOrder: featuresOrderFound= ${featureOrder != null}")
        return featureOrder;
    }

    override fun updateVehicleInformationFeaturesOrder(
        model: VehicleModel,
        featureList: HashMap<Int, Int>
    ): Boolean {
        // Each position stays null when its feature code does not appear in the map, and is stored
        // as null.
        var odometerPosition: Int? = null
        var totalTimePosition: Int? = null
        var rangePosition: Int? = null
        var gasLevelPosition: Int? = null
        var tripPosition: Int? = null
        var mileagePosition: Int? = null
        var speedPosition: Int? = null
        var maxLeanAnglePosition: Int? = null
        var fuelConsumptionPosition: Int? = null
        var batteryVoltagePosition: Int? = null
        var serviceIndicatorPosition: Int? = null
        var oilLevel: Int? = null
        var rider: Int? = null

        // Reads keys 0 through featureList.size inclusive; a missing key yields null, which
        // matches no branch. If two positions hold the same code, the higher one wins: {0: 7, 1:
        // 0, 2: 7} stores speedPosition = 2 and odometerPosition = 1.
        for( featurePosition in 0..featureList.size ) {
            // Any code not listed here, such as 5, is dropped and is not saved.
            when( featureList[featurePosition] ) {
                0 -> odometerPosition = featurePosition
                1 -> totalTimePosition = featurePosition
                2 -> rangePosition = featurePosition
                3 -> gasLevelPosition = featurePosition
                4 -> tripPosition = featurePosition
                6 -> mileagePosition = featurePosition
                7 -> speedPosition = featurePosition
                8 -> maxLeanAnglePosition = featurePosition
                9 -> fuelConsumptionPosition = featurePosition
                10 -> batteryVoltagePosition = featurePosition
                17 -> serviceIndicatorPosition = featurePosition
                18 -> oilLevel = featurePosition
                19 -> rider = featurePosition
            }
        }

        val featuresOrderList = VehicleInformationFeaturesOrder(
            id = ID,
            odometerPosition = odometerPosition ,
            totalTimePosition = totalTimePosition,
            rangePosition = rangePosition ,
            gasLevelPosition = gasLevelPosition ,
            tripPosition = tripPosition ,
            mileagePosition = mileagePosition ,
            speedPosition = speedPosition ,
            maxLeanAnglePosition = maxLeanAnglePosition ,
            batteryPosition = batteryVoltagePosition ,
            servicePosition = serviceIndicatorPosition ,
            oilPosition = oilLevel ,
            riderPosition = rider,
            fuelConsumptionPosition = fuelConsumptionPosition
        )

        val realm = this.getRealm(model);
        return try {
            // The transaction is started only if this Realm instance is not already in one.
            if (!realm.isInTransaction) realm.beginTransaction();

            realm.copyToRealmOrUpdate(featuresOrderList);
            realm.commitTransaction();
            realm.close()

            Log.i(TAG, "updateVehicleInformationFeaturesOrder: Complete");

            true
        }
        catch (e: Exception) {
            if(realm.isInTransaction) { realm.cancelTransaction(); realm.close(); }
            Log.e(TAG, "updateVehicleInformationFeaturesOrder: Error= ${e.message}")
            false
        }
    }

    /**
     * Builds the default order from the model's supported features, saves it, and returns it.
     */
    override fun getVehicleInformationDefaultFeaturesOrder(model: VehicleModel): HashMap<Int, Int> {
        Log.i(TAG, "getVehicleInformationDefaultFeaturesOrder: Model: ${model.modelID}")
        val featureOrderMap = HashMap<Int, Int>();

        // Vehicle information features take positions 0 to n-1 in their listed order, with the
        // feature code as the value.
        for ( vehicleInformationFeature in 0 until VehicleInformation.getSupportedFeaturesFor(model).lastIndex + 1) {
            featureOrderMap[vehicleInformationFeature] = VehicleInformation.getSupportedFeaturesFor(model)[vehicleInformationFeature]!!
        }

        // Service indicator features continue the numbering: with 3 vehicle information features
        // and 2 service ones, the service features get keys 3 and 4.
        for ( serviceIndicatorFeature in 0 until ServiceIndicator.getSupportedFeaturesFor(model).lastIndex + 1) {
            // Service indicator features are keyed after the vehicle information ones.
            featureOrderMap[serviceIndicatorFeature + VehicleInformation.getSupportedFeaturesFor(model).lastIndex + 1] = ServiceIndicator.getSupportedFeaturesFor(model)[serviceIndicatorFeature]
        }

        // The save result is ignored, so the map is returned even when it could not be stored.
        updateVehicleInformationFeaturesOrder(model, featureOrderMap);

        return featureOrderMap;
    }

    /**
     * Opens the per-model file; for modelID 12 the name is "Realm-VehicleInformation12". Schema
     * version 7 and MigrationVehicleInformation must change together with the stored classes.
     */
    private fun getRealm(model: VehicleModel): Realm {
        return Realm.getInstance(RealmConfiguration.Builder()
            .name("$REALM_NAME${model.modelID}")
            .modules( VehicleInformationModule() )
            .schemaVersion(7)
            .migration( MigrationVehicleInformation() )
            .build()
        )
    }
}
