package com.tordevo.kawasaki.rideology.data.data_source.general_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.general_settings.GeneralSettingsInterface

/**
 * Contrato de operaciones para el almacenaje de ajustes del vehículo
 */

interface GeneralSettingsDataSourceInterface {

    /**
     * muestra los ajustes generales para un modelo en específico
     */
    fun getGeneralSettingsFor(model: VehicleModel): GeneralSettingsInterface?

    fun updateGeneralSettings(model: VehicleModel, settings: GeneralSettingsInterface): Boolean

}
