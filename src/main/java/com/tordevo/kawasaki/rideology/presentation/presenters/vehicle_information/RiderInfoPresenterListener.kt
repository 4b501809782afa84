/*
 * Callback contract a presenter uses to drive its view. Most data kinds have a paired NotFound and
 * Update callback, so the view shows either the received entity or an empty state. The other calls
 * ask the view for location or GPS, report connection and manual refresh outcomes, and push units,
 * formats and the feature order.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.vehicle_information

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleStatusInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.ServiceIndicatorInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice

import java.util.HashMap

interface RiderInfoPresenterListener {

    fun onShowDummyValues()

    fun onRequestInitLocation()

    fun onRequestUserLocation()

    /**
     * The device is nullable, so the view must handle having no current device.
     */
    fun onCurrentDevice(device: BLEDevice?)

    fun onVehicleModelNotFound()

    fun onDisconnectionEvent()

    fun onUpdateVehicleModel(vehicle: VehicleModel)

    fun onManualRefreshNotAllowed()

    fun onManualRefreshNotEnable()

    fun onUpdateUnitsAndFormat(distanceUnit: Int, mileageUnit: Int, dateFormat: Int, clockFormat: Int)

    fun onVehicleInformationNotFound()

    fun onUpdateVehicleInformation(info: VehicleInformationInterface)

    fun onVehicleStatusNotFound()

    fun onUpdateVehicleStatus(status: VehicleStatusInterface)

    fun onServiceIndicatorNotFound()

    fun onUpdateServiceIndicator(serviceIndicator: ServiceIndicatorInterface)

    fun onUpdateVehiclePosition(latitude: Double, longitude: Double)

    fun onUpdateVehicleInformationFeaturesOrder(order: HashMap<Int, Int>)

    fun onRequestEnableGPS()
}
