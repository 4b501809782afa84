/*
 * Callbacks for CreateDefaultRidingLogsUseCase: the map of created logs on success, or an error
 * with no details.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.riding_log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel

interface  CreateDefaultRidingLogsUseCaseListener {
    fun onSuccessCreatedDefaultRidingLogs(logsCreated: HashMap<Int, VehicleModel>)
    fun onErrorCreateDefaultRidingLogs()
}
