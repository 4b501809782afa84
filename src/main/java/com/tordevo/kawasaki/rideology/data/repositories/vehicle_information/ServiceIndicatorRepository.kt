/*
 * Stores service indicator data in one Realm database per vehicle model and republishes values
 * that arrive over BLE. Reads and writes open a Realm for the given model through getRealm and
 * pass it to ServiceIndicatorDataSource. subscribeServiceIndicatorPDU attaches a single listener.
 * For each received value, that listener first saves it for the last paired model and then stores
 * it in serviceIndicator.
 */
package com.tordevo.kawasaki.rideology.data.repositories.vehicle_information

import android.util.Log

import com.tordevo.kawasaki.rideology.data.Variable
import com.tordevo.kawasaki.rideology.data.data_source.migrations.MigrationServiceIndicator
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.ServiceIndicator
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.ServiceIndicatorDataSource
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.ServiceIndicatorInterface
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.annotations.RealmModule

object ServiceIndicatorRepository : ServiceIndicatorRepositoryInterface {

    private const val TAG = "ServiceIndRepository"
    private const val REALM_NAME = "Realm-ServiceIndicator"

    /**
     * Stays null until the subscription receives its first value; each later value replaces it
     * only after being saved.
     */
    var serviceIndicator : Variable<ServiceIndicatorInterface?> = Variable<ServiceIndicatorInterface?>(null)
        //Contain current service indicator data from BLE DS

    override fun getServiceIndicatorFor(model: VehicleModel): ServiceIndicatorInterface? {
        Log.i(TAG, "getServiceIndicatorFor: model=${model.modelID}")
        return ServiceIndicatorDataSource.getServiceIndicatorFor(getRealm(model), model)
    }

    override fun updateServiceIndicatorFor(model: VehicleModel, indicator: ServiceIndicatorInterface):Boolean{
        Log.i(TAG, "updateServiceIndicator")
        return ServiceIndicatorDataSource.updateServiceIndicatorFor(getRealm(model),indicator)
    }

    //Realm function
    private var serviceIndSubscribe = false
    /**
     * The file name joins REALM_NAME with the model ID, so model ID 3 opens
     * "Realm-ServiceIndicator3" and each model keeps its own data; files below schema version 6 go
     * through MigrationServiceIndicator.
     */
    private fun getRealm(model: VehicleModel) : Realm {
        val config = RealmConfiguration.Builder()
                .name("$REALM_NAME${model.modelID}")
                .modules(ServiceIndicatorModule())
                .schemaVersion(6)
                .migration(MigrationServiceIndicator())
                .build()
        return Realm.getInstance(config)
    }

    @RealmModule(classes = [(ServiceIndicator::class)])
    private class ServiceIndicatorModule

            //Subscriptions
    fun subscribeServiceIndicatorPDU(){
        Log.i(TAG, "subscribeServiceIndicatorPDU")
        // Once true, later calls do nothing, so each PDU is saved and published only once.
        if(!serviceIndSubscribe) {
            //Save the service indicator data from PDU to Realm DB
            DataSourceCharacteristicManager.getRxServiceIndicator().asObservable()
                .subscribe { serviceIndicatorData ->
                    Log.i(TAG,"Save service indicator to Realm DB: ${serviceIndicatorData.toString()}")
                    // The !! throws if no vehicle model has been paired yet.
                    ServiceIndicatorRepository.updateServiceIndicatorFor(VehicleModelDataSource.getLastVehicleModelPaired()!!,serviceIndicatorData)
                    serviceIndicator.set(serviceIndicatorData)
                }
            serviceIndSubscribe = true
        }
    }

}
