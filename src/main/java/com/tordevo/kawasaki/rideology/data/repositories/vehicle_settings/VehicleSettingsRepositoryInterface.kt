/*
 * Declares the operations a store of vehicle settings files must offer, each scoped to a
 * VehicleModel: reading and choosing the current settings, listing, copying, renaming and deleting
 * files by position, and changing one field of a file at a time. Most writers return a Boolean for
 * success and most readers a nullable value, so callers must handle both failure and absence.
 */
package com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

interface VehicleSettingsRepositoryInterface {

    /**
     * The result is nullable, so callers need a branch for when no settings come back for the
     * model.
     */
    fun getCurrentVehicleSettings(model: VehicleModel): VehicleSettingsInterface?
    fun setCurrentVehicleSettings(settings: VehicleSettingsInterface, model: VehicleModel)
    /**
     * Overload that selects the current settings by an Int id instead of a settings object.
     */
    fun setCurrentVehicleSettings(id: Int, model: VehicleModel)
    fun updateCurrentVehicleSettings(settings: VehicleSettingsInterface, model: VehicleModel): Boolean
    /**
     * newValues maps Int to Int; the signature alone does not say whether keys are IDs or
     * positions, so read the implementation before building the map.
     */
    fun updateVehicleSettingsPositions(model: VehicleModel, newValues: HashMap<Int, Int>): Boolean
    fun setDefaultVehicleSettingsFile(model: VehicleModel,vehicleSettings: VehicleSettingsInterface)
    fun copyVehicleSettingsFile(model: VehicleModel, idVehicleSettings: Int, newPosition: Int): Boolean
    fun renameVehicleSettingsFile(model: VehicleModel, position: Int, newName: String): Boolean
    /**
     * Each update…In method from here to the comments one changes a single named field of the file
     * at position for model, takes the new value as a String and returns a Boolean.
     */
    fun updateVehicleSettingsKTRCIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsKEBCIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsKQSIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsKLCMIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsKECSModeIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsLoadAdjustmentIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsPowerModeIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsRainModeIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsPresetModeIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsPreloadModeIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsFrCompIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsFrTensIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsRrCompIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsRrTensIn(model: VehicleModel, position: Int, newValue: String): Boolean
    fun updateVehicleSettingsCommentsIn(model: VehicleModel, position: Int, newValue: String): Boolean
    /**
     * Unlike the other update methods, this takes two strings and returns the resulting settings,
     * which may be null, instead of a Boolean.
     */
    fun updateVehicleSettingsRiderModeIn(model: VehicleModel, position: Int, rider: String, mode: String): VehicleSettingsInterface?
    fun getVehicleSettingsFor(model: VehicleModel): ArrayList<VehicleSettingsInterface>?
    fun getVehicleSettingsFile(model: VehicleModel, position: Int): VehicleSettingsInterface?
    fun storeUserValues(model: VehicleModel, position: Int): Boolean
    fun resetUserValues(model: VehicleModel, position: Int): Boolean
    /**
     * Position comes before model here, the reverse of the update methods, so check argument order
     * when calling.
     */
    fun deleteVehicleSettings(position: Int, model: VehicleModel): Boolean
    /**
     * The current file can be read back as an ID here or as a position on the next line; both are
     * nullable.
     */
    fun getCurrentVehicleSettingsID(model: VehicleModel): Int?
    fun getCurrentVehicleSettingsPosition(model: VehicleModel): Int?
    fun setLastVehicleSettingsFileSelected(position: Int, model: VehicleModel): Boolean
    /**
     * As with the current file, the last selected file is available as an ID or as a position.
     */
    fun getLastVehicleSettingsFileSelectedID(model: VehicleModel): Int?
    fun getLastVehicleSettingsFileSelected(model: VehicleModel): Int?
    fun saveSettingsUpdatedForModelSharedPref(newValue: Boolean, model: VehicleModel): Boolean
    /**
     * Reads the per-model flag that the method above saves.
     */
    fun getSettingsUpdatedForModelSharedPref(model: VehicleModel): Boolean
}
