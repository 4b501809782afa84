/*
 * Declares callbacks that report whether vehicle information was found, passing along the record
 * when it was.
 */
package com.tordevo.kawasaki.rideology.data.repositories.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface

interface VehicleInformationRepositoryListener
{
    fun onVehicleInformationFound(info: VehicleInformationInterface)
    fun onVehicleInformationNotFound()
}
