package com.tordevo.kawasaki.rideology.data.data_source.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.ServiceIndicatorInterface

import io.realm.Realm

/**
 * Storage contract for service indicators. Each call receives the Realm instance to work on.
 */
interface ServiceIndicatorDataSourceInterface {

    /**
     * Returns the stored indicator, or null when it cannot be read.
     */
    fun getServiceIndicatorFor(realm: Realm, model: VehicleModel): ServiceIndicatorInterface?

    /**
     * Store the service indicator
     *
     * realm: realm instance
     * indicator: ServiceIndicatorInterface instance
     * returns true when it was stored
     */
    fun updateServiceIndicatorFor(realm: Realm, indicator: ServiceIndicatorInterface): Boolean

}
