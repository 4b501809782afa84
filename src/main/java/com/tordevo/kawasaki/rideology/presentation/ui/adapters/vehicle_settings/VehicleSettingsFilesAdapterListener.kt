package com.tordevo.kawasaki.rideology.presentation.ui.adapters.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

/**
 * Implemented by the host of VehicleSettingsFilesAdapter. The adapter calls it on a file click, on
 * a long press of the selected file, on each swap during a drag, and once with the net move when a
 * drag ends.
 */
interface VehicleSettingsFilesAdapterListener {

    fun onClickVehicleSettingsFile(vs: VehicleSettingsInterface, model: VehicleModel)

    fun onShowVehicleSettingsFileOptions(id: Int, name: String, model: VehicleModel)

    fun onVehicleSettingsPositionsChanged(fromPosition: Int, toPosition: Int, selectedPosition: Int)

    fun onSwapVehicleSettingsFiles()

}
