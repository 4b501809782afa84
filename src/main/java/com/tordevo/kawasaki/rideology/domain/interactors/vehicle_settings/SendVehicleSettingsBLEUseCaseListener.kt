/*
 * Progress and result callbacks for sending vehicle settings over BLE. They cover the
 * preconditions that block a send, the vehicle status request stage, the settings request stage,
 * and the waiting and timeout states. They also cover rejection, access denial and completion, and
 * only rejection passes a settings object.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

interface SendVehicleSettingsBLEUseCaseListener {

    fun onStopYourBikeToSendVehicleSettings()

    fun onNoConnectionAvailableToSendVehicleSettings()

    fun onRequestingVehicleStatusToCluster()

    fun onProcessingVehicleStatus()

    fun onProcessingVehicleStatusResponse()

    fun onVehicleSettingsRejected(clusterSettings : VehicleSettingsInterface)

    fun onRequestingVehicleSettingToCluster()

    fun onProcessingVehicleSettings()

    fun onProcessingVehicleSettingsResponse()

    fun onWaitingForVehicleSettingsResponse()

    fun onWaitingForVehicleSettingsResponseTimeout()

    fun onVehicleSettingsTimeout()

    fun onVehicleSettingsSendSuccess()

    fun onAccessDeniedResponse()

    fun onSendVehicleSettingsComplete()
}
