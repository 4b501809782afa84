/*
 * Defines per-model reads and writes for vehicle information, vehicle status and feature order.
 * The update methods report success as a Boolean, and the getters return null when nothing can be
 * read. Feature-order maps go from display position to feature code in both directions.
 */
package com.tordevo.kawasaki.rideology.data.data_source.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleStatusInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface

interface VehicleInformationDataSourceInterface {
    fun getVehicleInformationFor(model: VehicleModel): VehicleInformationInterface?;
    fun updateVehicleInformation( model: VehicleModel, information: VehicleInformationInterface ) : Boolean;

    fun getVehicleStatus( model: VehicleModel ): VehicleStatusInterface?;
    fun updateVehicleStatus( model: VehicleModel, status: VehicleStatusInterface ) : Boolean;

    fun getVehicleInformationFeaturesOrder(model: VehicleModel): HashMap<Int, Int>?
    fun getVehicleInformationDefaultFeaturesOrder(model: VehicleModel): HashMap<Int, Int>
    fun updateVehicleInformationFeaturesOrder(model: VehicleModel, featureList: HashMap<Int, Int>) : Boolean
}
