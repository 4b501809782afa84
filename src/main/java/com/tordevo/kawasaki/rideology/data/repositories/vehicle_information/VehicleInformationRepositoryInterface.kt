/*
 * Defines the contract for reading and writing per-model vehicle information, feature order,
 * status and last known position, and for sending an information request;
 * VehicleInformationRepository implements it.
 */
package com.tordevo.kawasaki.rideology.data.repositories.vehicle_information

import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.VehicleInformationFeaturesOrder
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleStatusInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface

interface VehicleInformationRepositoryInterface {
    fun getVehicleInformationFor(model: VehicleModel)                                        : VehicleInformationInterface?
    fun updateVehicleInformationFor(model: VehicleModel, info: VehicleInformationInterface)  : Boolean
    /**
     * This returns a non-null map, so an implementation needs a fallback when nothing is stored.
     */
    fun getVehicleInformationFeaturesOrderFor(model: VehicleModel)                           : HashMap<Int,Int>
    fun updateVehicleInformationFeaturesOrderFor(model: VehicleModel, order: VehicleInformationFeaturesOrder): Boolean
    fun getVehicleStatus(model: VehicleModel): VehicleStatusInterface?
    fun updateVehicleStatus(model: VehicleModel, status: VehicleStatusInterface):Boolean
    fun requestVehicleInformation()
    fun saveVehicleLastPosition(model: VehicleModel, latitude: Double, longitude: Double): Boolean
    /**
     * Null means that no position is known for the model.
     */
    fun getVehicleLastPosition(model: VehicleModel): Pair<Double, Double>?
}
