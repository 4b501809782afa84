/*
 * Declares the storage operations for per-vehicle-model settings records, most of which work
 * inside a caller-supplied Realm. Callers read records by id or by model, change one feature value
 * at a time through the matching update method, and copy, rename, reset or delete whole records. A
 * separate group of methods takes no Realm and tracks which record a model has selected or uses
 * now. Most writes report their outcome only as a Boolean, and lookups that can miss return a
 * nullable value.
 */
package com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface

import io.realm.Realm

import java.util.ArrayList

/**
 * Implementations must not close the Realm passed in, since the caller owns it across calls.
 */
interface VehicleSettingsDataSourceInterface {

    /**
     * Returns null when the given Realm holds no record with this id.
     */
    fun getVehicleSettingsFile(realm: Realm, id: Int): VehicleSettingsInterface?

    fun getVehicleSettingsFor(realm: Realm, model: VehicleModel): ArrayList<VehicleSettingsInterface>?

    fun getLastVehicleSettingsFileSelected(model: VehicleModel): Int?

    fun getLastVehicleSettingsFileSelectedID(model: VehicleModel): Int?

    fun setLastVehicleSettingsFileSelected(position: Int, model: VehicleModel): Boolean

    /**
     * storeUserValues and resetUserValues both key the record by id alone and share the same
     * Boolean result contract.
     */
    fun storeUserValues(realm: Realm, id: Int): Boolean

    /**
     * Writes a whole settings object at once, unlike the single-field update methods below, which
     * each take the record id and a new value as a String.
     */
    fun updateVehicleSettings(realm: Realm, settings: VehicleSettingsInterface): Boolean

    fun updateVehicleSettingsPosition(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsPowerModeIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsRainModeIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsKECSModeIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsKLCMIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsPresetModeIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsPreloadModeIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsKEBCIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsKQSIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsKTRCIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsFrCompIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsRrCompIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsFrTensIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsRrTensIn(realm: Realm, id: Int, newValue: String): Boolean

    fun updateVehicleSettingsLoadAdjustmentIn(realm: Realm, id: Int, newValue: String): Boolean

    /**
     * The caller supplies both newId and lastPosition, so the copy takes no id or position on its
     * own; getLastSettingPosition gives a nullable position per model.
     */
    fun copyVehicleSettingsFile(realm: Realm, id: Int, newId: Int, lastPosition: Int): Boolean

    /**
     * Identifies the record through headerID rather than the id used by the other update methods.
     */
    fun updateVehicleSettingsNameIn(realm: Realm, headerID: Int, newName: String): Boolean

    fun updateVehicleSettingsCommentsIn(realm: Realm, id: Int, newValue: String): Boolean

    fun getLastSettingPosition(realm: Realm, model: VehicleModel): Int?

    fun getSettingsUpdatedForModelSharedPref(key: String): Boolean

    fun saveSettingsUpdatedForModelSharedPref(newValue: Boolean, model: VehicleModel, key: String): Boolean

    /**
     * Takes both the model and the id, so a delete is scoped to that model's records.
     */
    fun deleteVehicleSettingsFor(realm: Realm, model: VehicleModel, id: Int): Boolean

    fun getCurrentVehicleSettingsID(model: VehicleModel): Int?

    fun setCurrentVehicleSettingsID(id: Int, model: VehicleModel)

    /**
     * Changes the preset and rider values together and returns the resulting settings object, or
     * null, instead of a Boolean.
     */
    fun updateVehicleSettingsRiderModeIn(realm: Realm, id: Int, presetValue: String, riderValue: String): VehicleSettingsInterface?
    fun resetUserValues(realm: Realm, id: Int): Boolean
}
