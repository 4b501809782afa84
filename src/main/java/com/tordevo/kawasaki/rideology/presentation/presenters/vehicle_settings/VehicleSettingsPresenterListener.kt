/*
 * Callback contract a vehicle settings presenter uses to update its view: enabling or disabling
 * controls, pushing setting lists and single edits, and showing transfer outcomes such as
 * completion, rejection, timeout or access denied.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

import java.util.ArrayList

interface VehicleSettingsPresenterListener {
    fun onDisableVehicleSettingsUI()
    fun onUpdateVehicleSettings(settings: ArrayList<VehicleSettingsInterface>, vehicle: VehicleModel, selectedPosition: Int)
    fun onSetRiderModeEnable(settings: VehicleSettingsInterface?)
    fun onEnableVehicleSettingsUI(enableSend: Boolean, enableDownload: Boolean, enableNavigation: Boolean)
    fun onUpdateLastSelectedPosition(position: Int)
    fun onDeleteVehicleSettingsFile(settingId: Int)
    fun onUpdateVehicleSetting(settingsFile: VehicleSettingsInterface, id: Int)
    fun onUpdateVehicleSettingValue(values: VehicleSettingsInterface, id: Int)
    fun onShowPageNotAvailable()
    fun onHidePageNotAvailable()
    /**
     * The argument order here is download then send, the reverse of onEnableVehicleSettingsUI, so
     * callers forwarding the same flags must not swap them.
     */
    fun onUpdateTransmisionButtonsState(downloadEnabled: Boolean, sendEnabled: Boolean)
    fun onShowSettingsComplete()
    fun onShowTimeOutMessage()
    fun onShowSendSettingsRejected(settings: VehicleSettingsInterface)
    fun onWaitingResponseTimeout()
    fun onShowStopYourBike()
    fun onShowAccessDenied()
    fun onShowWaitingResponse()
}
