/*
 * Stores vehicle setting presets as VehicleSettings records in the Realm passed to each call.
 * Per-model choices, such as the current settings id and the last selected list position, go to
 * SharedPreferencesManager under a fixed key prefix joined with the model's modelID. Each record
 * pairs base values with matching user values, and 255 marks a user value as unset. The mode and
 * suspension update methods write only the user side; storeUserValues folds user values into the
 * base ones, resetUserValues clears them, and copyVehicleSettingsFile clones the effective values
 * into a new record. Many Realm methods close the realm they were given, so callers pass a fresh
 * instance each time.
 */
package com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import io.realm.Realm
import io.realm.kotlin.where

/**
 * Kotlin object, so one instance serves the whole process. Its only fields are constants; all
 * persisted state lives in the Realm handed to each call or in SharedPreferencesManager.
 */
object VehicleSettingsDataSource : VehicleSettingsDataSourceInterface {

    private const val TAG = "VehicleSetDataSource"

    /**
     * Key prefix for the per-model current settings id. The stored key is this text followed by
     * model.modelID, so each model gets its own entry and saving for one model never overwrites
     * another.
     */
    private const val KEY_CURRENT_SETTINGS = "CURRENT_SETTINGS"
    /**
     * Key prefix for the per-model last selected list position. It is read back with
     * INVALID_POSITION as the default, so an unsaved model reports -1.
     */
    private const val KEY_LAST_SELECTED_SETTINGS = "LAST_SELECTED_SETTINGS"
    /**
     * Key prefix for a per-model last selected id, kept apart from the position key above. It is
     * read by getLastVehicleSettingsFileSelectedID with -1 as the default.
     */
    private const val KEY_LAST_SELECTED_SETTINGS_ID = "LAST_SELECTED_SETTINGS_ID"

    /**
     * Sentinel returned by getLastVehicleSettingsFileSelected when nothing was saved for the
     * model. It is public so callers can compare against the same value rather than a literal -1.
     */
    const val INVALID_POSITION: Int = -1


    /**
     * Returns every VehicleSettings record as detached copies. It returns null, never an empty
     * list, when the table is empty or the read throws. The model argument only appears in the log
     * lines and does not filter the query, so all stored records come back. On success the realm
     * is closed before returning, so the caller must not use that instance again.
     */
    override fun getVehicleSettingsFor(realm: Realm, model: VehicleModel): ArrayList<VehicleSettingsInterface>? {
        var retrievedValues:ArrayList<VehicleSettingsInterface>? = null
        try {
            // The read runs inside a write transaction, which is committed unchanged right after
            // the copy is taken.
            realm.beginTransaction()
            val resultQuery = realm.where(VehicleSettings::class.java).findAll()
            // copyFromRealm detaches the results so the returned list stays readable after
            // realm.close() below, which would invalidate live managed objects.
            val realmResults = realm.copyFromRealm(resultQuery)
            realm.commitTransaction()
            realm.close()
            if (realmResults.size > 0) {
                retrievedValues = ArrayList()
                // Copies index 0 through size - 1 into a list typed to the interface. For three
                // records the loop runs with i = 0, 1 and 2.
                for (i in 0..(realmResults.size - 1)) {
                    retrievedValues.add(realmResults[i]!!)
                }
                Log.i(TAG, "getVehicleSettingsFor: model= "+model.modelID+" Data Found")
            } else {
                Log.i(TAG, "getVehicleSettingsFor: model= "+model.modelID+" Data Source Empty")
            }

        } catch (e: Exception) {
            // Cancels and closes only when the failure left a transaction open. A failure after
            // the commit leaves the realm in the state the code reached.
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            Log.e(TAG, "error : ${e.message}")
        }
        return retrievedValues
    }

    /**
     * Looks up one record by id and returns a detached copy. It returns null when the id is
     * missing or any step throws. All records are loaded and the match is found by scanning them
     * in memory rather than by a query filter.
     */
    override fun getVehicleSettingsFile(realm: Realm, id: Int): VehicleSettingsInterface? {
        var retrievedValues:VehicleSettingsInterface? = null
        Log.i(TAG, "getVehicleSettingsFile id: ${id}")
        try {
            Log.i(TAG, "beginTransaction: ${realm.configuration.realmFileName}")
            realm.beginTransaction()
            Log.i(TAG, "query")
            val resultQuery = realm.where(VehicleSettings::class.java).findAll()
            // first { } throws NoSuchElementException when no record matches, which lands in the
            // catch and gives null. For example, with stored ids 4, 7 and 9, asking for 5 returns
            // null.
            val realmResults = resultQuery.first { it.id == id }
            Log.i(TAG, "copyFromRealm")
            // The copy is detached, so the returned object stays usable after the realm is closed
            // a few steps later.
            retrievedValues = realm.copyFromRealm(realmResults!!)
            Log.i(TAG, "commitTransaction")
            realm.commitTransaction()
            Log.i(TAG, "close")
            realm.close()
            Log.i(TAG, "Realm Result: ${retrievedValues.toString()}")

        } catch (e: Exception) {
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            e.printStackTrace()
            Log.e(TAG, "error : $Unit")
            // Clears the result so that a copy made before a later failure, such as a failing
            // commit, is not handed back.
            retrievedValues = null
        }
        return retrievedValues
    }

    /**
     * Writes the given settings as a whole record. The settings are wrapped in a new
     * VehicleSettings, which is then inserted or replaced by primary key. Returns true only after
     * both commit and close have finished without throwing.
     */
    override fun updateVehicleSettings(realm: Realm, settings: VehicleSettingsInterface): Boolean {
        Log.i(TAG, "updateVehicleSettings settings: $settings")
        var wroteSuccessfully = false
        //create preset record object
        val presetRecord = VehicleSettings(settings)
        try {
            realm.beginTransaction()
            // copyToRealmOrUpdate replaces every field of an existing record with the same primary
            // key. The stored record therefore ends up exactly as built from settings, including
            // its user values.
            realm.copyToRealmOrUpdate(presetRecord)
            realm.commitTransaction()
            realm.close()
            wroteSuccessfully = true

        } catch (e: Exception) {
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            e.printStackTrace()
            Log.e(TAG, "exception : $Unit")
        }
        Log.i(TAG, "updateVehicleSettings complete: $wroteSuccessfully")
        return wroteSuccessfully
    }

    /**
     * Saves the id under CURRENT_SETTINGS joined with modelID, and a later call for the same model
     * overwrites it. Realm is not touched, so nothing checks that a record with this id exists.
     */
    override fun setCurrentVehicleSettingsID(id: Int, model:VehicleModel) {
        Log.i(TAG, "setCurrentVehicleSettings")
        SharedPreferencesManager.save(KEY_CURRENT_SETTINGS + model.modelID, id)
    }

    /**
     * Reads the id saved by setCurrentVehicleSettingsID for this model. It returns 0 when nothing
     * has been saved yet.
     */
    override fun getCurrentVehicleSettingsID(model:VehicleModel):Int? {
        Log.i(TAG, "updateVehicleSettings: for model= "+model.modelID)
        return (SharedPreferencesManager.get(KEY_CURRENT_SETTINGS + model.modelID, 0)) as Int?
    }

    /**
     * Saves the list position for the model and reports true unless the save throws. The value is
     * not validated, so INVALID_POSITION or any other number is stored as given.
     */
    override fun setLastVehicleSettingsFileSelected(position:Int, model:VehicleModel): Boolean {
        Log.i(TAG, "setLastVehicleSettingsFileSelected")
        var success = false
        try {
            SharedPreferencesManager.save(KEY_LAST_SELECTED_SETTINGS + model.modelID, position)
            success = true
        }catch (e:Exception){
            success = false
        }
        return success
    }

    /**
     * Returns the position saved by setLastVehicleSettingsFileSelected, or INVALID_POSITION (-1)
     * when this model has none.
     */
    override fun getLastVehicleSettingsFileSelected(model:VehicleModel):Int? {
        Log.i(TAG, "getLastVehicleSettingsFileSelected: for model= "+model.modelID)
        return SharedPreferencesManager.get(KEY_LAST_SELECTED_SETTINGS + model.modelID, INVALID_POSITION) as Int?
    }

    /**
     * Reads the LAST_SELECTED_SETTINGS_ID key, not the position key. Its default of -1 equals
     * INVALID_POSITION, so callers can test both results the same way.
     */
    override fun getLastVehicleSettingsFileSelectedID(model:VehicleModel):Int? {
        Log.i(TAG, "getLastVehicleSettingsFileSelected: for model= "+model.modelID)
        return SharedPreferencesManager.get(KEY_LAST_SELECTED_SETTINGS_ID + model.modelID, -1) as Int?
    }

    /**
     * Deletes the record whose id matches and returns true. It returns false when no record has
     * that id or the delete throws; in both cases the open transaction is cancelled and the realm
     * closed. The model is only used for logging.
     */
    override fun deleteVehicleSettingsFor(realm: Realm, model:VehicleModel, id: Int): Boolean{
        Log.i(TAG, "deleteVehicleSettingsFor: id="+id+" for model= "+model.modelID)
        var success = false
        var preset: VehicleSettingsInterface? = null
        try {
            realm.beginTransaction()
            // findFirst returns null for a missing id. The !! on the next line then throws, which
            // the catch turns into a cancelled transaction and a false result.
            val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
            // The detached copy serves only to re-check the id. The deletion itself acts on the
            // managed resultQuery.
            preset = realm.copyFromRealm(resultQuery!!)
            if (preset?.id != null){
                if (preset.id == id) {
                    // deleteFromRealm must run on the managed object inside the open transaction,
                    // before the commit below makes it permanent.
                    resultQuery.deleteFromRealm()
                    success = true
                }
            }
            realm.commitTransaction()
            realm.close()
        } catch (e: Exception) {
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            Log.e(TAG, "deleteVehicleSettingsFor: exception = ${e.message}")
        }
        return success
    }

    /**
     * Derives the last index from the record count, not from stored position fields: four records
     * give 3, and an empty table gives null because getVehicleSettingsFor returns null then. Since
     * that call closes the realm on success, the caller's instance is closed once this returns.
     */
    override fun getLastSettingPosition(realm: Realm, model: VehicleModel): Int? {
        val lastPresetPosition: Int?
        val presets = getVehicleSettingsFor(realm, model)
        if (presets != null) {
            lastPresetPosition = presets.size - 1
        } else {
            lastPresetPosition = null
        }
        return lastPresetPosition
    }

    /**
     * Sets the position field of the record with this id from a decimal string. executeTransaction
     * commits when the block returns and cancels if it throws. For example, newValue "abc" makes
     * parseInt fail and the method returns false. A missing id changes nothing yet still returns
     * true, and on success the realm stays open.
     */
    override fun updateVehicleSettingsPosition(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsPosition realm= "+realm.configuration.realmFileName+", headerID= "+id+", newValue= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // equalTo on the id field with findFirst yields the first match or null. A
                    // null result skips the write without raising an error.
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsPosition resultQuery= $resultQuery")
                        // parseInt accepts only plain decimal integer text. "1.5" or an empty
                        // string throws NumberFormatException, which unwinds out of the
                        // transaction.
                        resultQuery.position= Integer.parseInt(newValue)
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Renames the record: newName goes straight into fileName with no parsing. Only a Realm
     * failure returns false, and a missing id still reports true.
     */
    override fun updateVehicleSettingsNameIn(realm: Realm, headerID: Int, newName: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsNameIn: realm= "+realm.configuration.realmFileName+", headerID= "+headerID+", newName= "+newName)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", headerID).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsNameIn resultQuery= $resultQuery")
                        resultQuery.fileName = newName
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Stores a user override for ktrc. The parsed value goes into ktrc_user unless it equals the
     * base ktrcValue, in which case 255 is written to mean no override. With ktrcValue 2, "4"
     * stores 4 and "2" stores 255. Non-numeric text makes parseInt throw, the transaction is
     * cancelled and the method returns false.
     */
    override fun updateVehicleSettingsKTRCIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsKTRCIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsKTRCIn resultQuery= $resultQuery")
                        // Storing 255 when the value equals the base keeps the record free of
                        // redundant overrides. Both storeUserValues and copyVehicleSettingsFile
                        // then fall back to the base value.
                        resultQuery.ktrc_user = if (Integer.parseInt(newValue) != resultQuery.ktrcValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Same override rule as ktrc, applied to power mode. With powerModeValue 1, "1" stores 255 and
     * "3" stores 3 in powerMode_user.
     */
    override fun updateVehicleSettingsPowerModeIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsPowerModeIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsPowerModeIn resultQuery= $resultQuery")
                        resultQuery.powerMode_user = if (Integer.parseInt(newValue) != resultQuery.powerModeValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Same override rule, applied to kqs. On failure this catch only logs and returns false;
     * executeTransaction has already cancelled the write before rethrowing.
     */
    override fun updateVehicleSettingsKQSIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsKQSIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsKQSIn resultQuery= $resultQuery")
                        resultQuery.kqs_user = if (Integer.parseInt(newValue) != resultQuery.kqsValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            return false
        }
    }

    /**
     * Same override rule, applied to kebc. If no record has the id, nothing changes and the method
     * still reports true.
     */
    override fun updateVehicleSettingsKEBCIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsKEBCIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsKEBCIn resultQuery= $resultQuery")
                        resultQuery.kebc_user = if (Integer.parseInt(newValue) != resultQuery.kebcValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Same override rule, applied to klcm. With klcmValue 0, the input "0" stores 255, so a later
     * storeUserValues keeps 0 from the base field.
     */
    override fun updateVehicleSettingsKLCMIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsKLCMIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG," updateVehicleSettingsKLCMIn resultQuery= $resultQuery")
                        resultQuery.klcm_user = if (Integer.parseInt(newValue) != resultQuery.klcmValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Same override rule, applied to load adjustment. The expression spans several lines but still
     * compares the parsed value with loadAdjustmentValue before storing it or 255.
     */
    override fun updateVehicleSettingsLoadAdjustmentIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsLoadAdjustmentIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null) {
                        Log.i(TAG, "updateVehicleSettingsLoadAdjustmentIn resultQuery= $resultQuery")
                        resultQuery.loadAdjustment_user =
                            if (Integer.parseInt(newValue) != resultQuery.loadAdjustmentValue) Integer.parseInt(
                                newValue
                            ) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Same override rule, applied to preload mode and written into preloadMode_user. With
     * preloadModeValue 2, "5" stores 5.
     */
    override fun updateVehicleSettingsPreloadModeIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsPreloadModeIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsPreloadModeIn resultQuery= $resultQuery")
                        resultQuery.preloadMode_user = if (Integer.parseInt(newValue) != resultQuery.preloadModeValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Same override rule, applied to preset mode. updateVehicleSettingsRiderModeIn also writes the
     * preset user value, but it skips the 255 comparison.
     */
    override fun updateVehicleSettingsPresetModeIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsPresetModeIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsPresetModeIn resultQuery= $resultQuery")
                        resultQuery.presetMode_user = if (Integer.parseInt(newValue) != resultQuery.presetModeValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Same override rule, applied to the KECS mode and written into kecsMode_user. A value equal
     * to kecsModeValue is stored as 255.
     */
    override fun updateVehicleSettingsKECSModeIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsKECSModeIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsKECSModeIn resultQuery= $resultQuery")
                        resultQuery.kecsMode_user = if (Integer.parseInt(newValue) != resultQuery.kecsModeValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Same override rule, applied to front compression. With frCompValue 10, "12" stores 12 and
     * "10" stores 255.
     */
    override fun updateVehicleSettingsFrCompIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsFrCompIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsFrCompIn resultQuery= $resultQuery")
                        resultQuery.frComp_user = if (Integer.parseInt(newValue) != resultQuery.frCompValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Same override rule, applied to front tension. A non-numeric string cancels the transaction
     * and returns false.
     */
    override fun updateVehicleSettingsFrTensIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsFrTensIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsFrTensIn resultQuery= $resultQuery")
                        resultQuery.frTens_user = if (Integer.parseInt(newValue) != resultQuery.frTensValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Same override rule, applied to rear compression and written into rrComp_user. If no record
     * has the id, the method still returns true.
     */
    override fun updateVehicleSettingsRrCompIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsRrCompIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsRrCompIn resultQuery= $resultQuery")
                        resultQuery.rrComp_user = if (Integer.parseInt(newValue) != resultQuery.rrCompValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Same override rule, applied to rear tension. With rrTensValue 7, "7" stores 255 and "8"
     * stores 8.
     */
    override fun updateVehicleSettingsRrTensIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsRrTensIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsRrTensIn resultQuery= $resultQuery")
                        resultQuery.rrTens_user = if (Integer.parseInt(newValue) != resultQuery.rrTensValue) Integer.parseInt(newValue) else 255
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Writes both the preset-mode and rider-mode user values in one transaction and returns the
     * rebuilt record. It returns null when no record has the id or either string fails to parse,
     * because the assignment to updatedPreset then never completes.
     */
    override fun updateVehicleSettingsRiderModeIn(realm: Realm, id: Int, presetValue: String, riderValue:String): VehicleSettingsInterface? {
        Log.i(TAG,"updateVehicleSettingsRiderModeIn realm= "+realm.configuration.realmFileName+", headerID= "+id+" presetValue = ${presetValue}, riderValue=${riderValue}")
        var updatedPreset: VehicleSettingsInterface? = null
        try {
            realm.beginTransaction()
            // Uses an explicit transaction instead of executeTransaction, so every exit path below
            // must either commit or cancel and then close.
            val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
            if (resultQuery != null){
                var resultCopy= realm.copyFromRealm(resultQuery)
                if(resultCopy!= null){
                    // Rebuilds the whole record by position: base values, file name and comments
                    // carry over, along with the existing user values. The exceptions are the
                    // presetMode user slot, which gets the parsed presetValue, and the riderMode
                    // user slot, which gets the parsed riderValue. Both are stored as given, with
                    // no 255 substitution. The argument order must match the VehicleSettings
                    // constructor, as in resetUserValues and storeUserValues.
                    updatedPreset = VehicleSettings(
                        resultCopy.id,
                        resultCopy.settingPosition,
                        resultCopy.ktrcValue,
                        resultCopy.powerModeValue,
                        resultCopy.kqsValue,
                        resultCopy.kebcValue,
                        resultCopy.klcmValue,
                        resultCopy.loadAdjustmentValue,
                        resultCopy.preloadModeValue,
                        resultCopy.presetModeValue,
                        resultCopy.kecsModeValue,
                        resultCopy.frCompValue,
                        resultCopy.frTensValue,
                        resultCopy.rrCompValue,
                        resultCopy.rrTensValue,
                        resultCopy.riderModeValue,
                        resultCopy.rainModeValue,
                        resultCopy.fileNameValue,
                        resultCopy.commentsValue,
                        resultCopy.ktrcUserValue,
                        resultCopy.powerModeUserValue,
                        resultCopy.kqsUserValue,
                        resultCopy.kebcUserValue,
                        resultCopy.klcmUserValue,
                        resultCopy.loadAdjustmentUserValue,
                        resultCopy.preloadModeUserValue,
                        Integer.parseInt(presetValue),
                        resultCopy.kecsModeUserValue,
                        resultCopy.frCompUserValue,
                        resultCopy.frTensUserValue,
                        resultCopy.rrCompUserValue,
                        resultCopy.rrTensUserValue,
                        Integer.parseInt(riderValue),
                        resultCopy.rainModeUserValue,
                        resultCopy.versionValue
                    )
                    Log.i(TAG," Updated Record: $updatedPreset")
                    // Replaces the stored record by primary key. The unmanaged updatedPreset
                    // passed here is the object the method returns.
                    realm.copyToRealmOrUpdate(updatedPreset)
                    realm.commitTransaction()
                    realm.close()
                }
            }else{
                // No record has the id, so the transaction holds no changes. It is cancelled and
                // null is returned.
                realm.cancelTransaction()
                realm.close()
            }
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
        }
        return updatedPreset
    }

    /**
     * Unlike the other mode updates, the parsed value goes into rainMode_user directly, even when
     * it equals rainModeValue. So 255 is stored here only when newValue is "255".
     */
    override fun updateVehicleSettingsRainModeIn(realm: Realm, id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsRainModeIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val resultQuery = realm.where(VehicleSettings::class.java).equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsRainModeIn resultQuery= $resultQuery")
                        resultQuery.rainMode_user = Integer.parseInt(newValue)
                    }
                }
            })
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Sets the comments text directly from newValue. Among the executeTransaction-based updates
     * here, this is the only one that closes the realm after a successful write.
     */
    override fun updateVehicleSettingsCommentsIn(realm: Realm,id: Int, newValue: String): Boolean {
        Log.i(TAG,"updateVehicleSettingsCommentsIn realm= "+realm.configuration.realmFileName+", headerID= "+id+", newName= "+newValue)
        try {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    // where<VehicleSettings>() is the Kotlin extension imported from
                    // io.realm.kotlin. It builds the same query as
                    // where(VehicleSettings::class.java).
                    val resultQuery = realm.where<VehicleSettings>().equalTo("id", id).findFirst()
                    if (resultQuery != null){
                        Log.i(TAG,"updateVehicleSettingsCommentsIn resultQuery= $resultQuery")
                        resultQuery.comments = newValue
                    }
                }
            })
            realm.close()
            return true
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            return false
        }
    }

    /**
     * Creates record newId at position lastPosition + 1 from the effective values of record id.
     * The file name gets a " Copy" suffix, comments become "Comments", and every user value is
     * 255. Returns false when the source id is missing or any step throws. If a record with newId
     * already exists, copyToRealmOrUpdate replaces it.
     */
    override fun copyVehicleSettingsFile(realm: Realm, id: Int, newId:Int, lastPosition: Int): Boolean {
        Log.i(TAG,"copyVehicleSettingsFile realm= "+realm.configuration.realmFileName+", headerID= "+id)
        try {
            realm.beginTransaction()
            val resultQuery = realm.where<VehicleSettings>().equalTo("id", id).findFirst()
            if (resultQuery != null){
                val result = realm.copyFromRealm(resultQuery)
                // With lastPosition 3, as getLastSettingPosition gives for four records, the copy
                // gets position 4.
                val newPos = lastPosition + 1
                if(result!=null) {
                    //Copy DEFAULT value if USER value was 255
                    var ktrcVal = if (result.ktrcUserValue != 255) { if(result.ktrcValue != result.ktrcUserValue) result.ktrcUserValue else result.ktrcValue } else { result.ktrcValue }
                    // Each effective value is the user value when it is not 255, otherwise the
                    // base value. The inner comparison picks the base only when both are equal,
                    // which is the same number. With frCompValue 10 and frCompUserValue 12 the
                    // copy gets 12; with a user value of 255 it gets 10.
                    var powerModeVal = if (result.powerModeUserValue != 255) { if(result.powerModeValue != result.powerModeUserValue) result.powerModeUserValue else result.powerModeValue } else { result.powerModeValue }
                    var kqsVal = if (result.kqsUserValue != 255) { if(result.kqsValue != result.kqsUserValue) result.kqsUserValue else result.kqsValue } else { result.kqsValue }
                    var kebcVal = if (result.kebcUserValue != 255) { if(result.kebcValue != result.kebcUserValue) result.kebcUserValue else result.kebcValue } else { result.kebcValue }
                    var klcmVal = if (result.klcmUserValue != 255) { if(result.klcmValue != result.klcmUserValue) result.klcmUserValue else result.klcmValue } else { result.klcmValue }
                    var loadAdjustmentVal = if (result.loadAdjustmentUserValue != 255) { if(result.loadAdjustmentValue != result.loadAdjustmentUserValue) result.loadAdjustmentUserValue else result.loadAdjustmentValue } else { result.loadAdjustmentValue }
                    var preloadModeVal = if (result.preloadModeUserValue != 255) { if(result.preloadModeValue != result.preloadModeUserValue) result.preloadModeUserValue else result.preloadModeValue } else { result.preloadModeValue }
                    var presetModeVal = if (result.presetModeUserValue != 255) { if(result.presetModeValue != result.presetModeUserValue) result.presetModeUserValue else result.presetModeValue } else { result.presetModeValue }
                    var kecsModeVal = if (result.kecsModeUserValue != 255) { if(result.kecsModeValue != result.kecsModeUserValue) result.kecsModeUserValue else result.kecsModeValue } else { result.kecsModeValue }
                    var frCompVal = if (result.frCompUserValue != 255) { if(result.frCompValue != result.frCompUserValue) result.frCompUserValue else result.frCompValue } else { result.frCompValue }
                    var frTensVal = if (result.frTensUserValue != 255) { if(result.frTensValue != result.frTensUserValue) result.frTensUserValue else result.frTensValue } else { result.frTensValue }
                    var rrCompVal = if (result.rrCompUserValue != 255) { if(result.rrCompValue != result.rrCompUserValue) result.rrCompUserValue else result.rrCompValue } else { result.rrCompValue }
                    var rrTensVal = if (result.rrTensUserValue != 255) { if(result.rrTensValue != result.rrTensUserValue) result.rrTensUserValue else result.rrTensValue } else { result.rrTensValue }
                    var riderModeVal = if (result.riderModeUserValue != 255) { if(result.riderModeValue != result.riderModeUserValue) result.riderModeUserValue else result.riderModeValue } else { result.riderModeValue }
                    var rainModeVal = if (result.rainModeUserValue != 255) { if(result.rainModeValue != result.rainModeUserValue) result.rainModeUserValue else result.rainModeValue } else { result.rainModeValue }
                    //new value is new record
                    val preset = VehicleSettings(newId,newPos,ktrcVal,powerModeVal,kqsVal,kebcVal,klcmVal,loadAdjustmentVal,preloadModeVal,presetModeVal,kecsModeVal,frCompVal,frTensVal,rrCompVal,rrTensVal,riderModeVal,rainModeVal,result.fileNameValue+ " Copy","Comments",255,255,255,255,255,255,255,255,255,255,255,255,255,255,255,6)
                    // The copy holds its effective values in the base fields and 255 in every user
                    // slot, so it starts with no overrides. The final 6 is passed as the version
                    // instead of the source's versionValue.
                    realm.copyToRealmOrUpdate(preset)
                    realm.commitTransaction()
                    realm.close()
                    return true
                } else { return false }
            }else{
                // The source id is missing, so the empty transaction is cancelled and false is
                // reported.
                realm.cancelTransaction()
                realm.close()
                return false
            }
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"Error: $Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
        }
        return false
    }

    /**
     * Discards overrides without applying them. Base values, position, name, comments and version
     * are kept, and every user value becomes 255. Returns false when no record has the id or any
     * step throws.
     */
    override fun resetUserValues(realm: Realm, id: Int): Boolean {
        Log.i(TAG,"resetUserValues realm= "+realm.configuration.realmFileName)
        try {
            realm.beginTransaction()
            val resultQuery = realm.where<VehicleSettings>().equalTo("id", id).findFirst()
            if (resultQuery != null){
                var resultCopy= realm.copyFromRealm(resultQuery)
                if(resultCopy!= null){
                    // The fifteen 255 arguments fill the user slots in the same order as the
                    // fifteen base values before them, from ktrc through rain mode.
                    realm.copyToRealmOrUpdate(
                        VehicleSettings(
                            resultCopy.id,
                            resultCopy.settingPosition,
                            resultCopy.ktrcValue,
                            resultCopy.powerModeValue,
                            resultCopy.kqsValue,
                            resultCopy.kebcValue,
                            resultCopy.klcmValue,
                            resultCopy.loadAdjustmentValue,
                            resultCopy.preloadModeValue,
                            resultCopy.presetModeValue,
                            resultCopy.kecsModeValue,
                            resultCopy.frCompValue,
                            resultCopy.frTensValue,
                            resultCopy.rrCompValue,
                            resultCopy.rrTensValue,
                            resultCopy.riderModeValue,
                            resultCopy.rainModeValue,
                            resultCopy.fileNameValue,
                            resultCopy.commentsValue,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            resultCopy.versionValue
                        )
                    )
                    realm.commitTransaction()
                    realm.close()
                    return true
                } else { return false }
            }else{
                realm.cancelTransaction()
                realm.close()
                return false
            }
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
        }
        return false
    }

    /**
     * Applies overrides to the record. Each base value becomes its user value when that is not
     * 255, then every user value is reset to 255 and the version set to 6. With kqs base 1 and
     * user 2, the record ends with base 2 and user 255; with user 255, the base stays 1.
     */
    override fun storeUserValues(realm: Realm, id: Int): Boolean {
        var success = false
        Log.i(TAG,"storeUserValues realm= "+realm.configuration.realmFileName)
        try {
            realm.beginTransaction()
            val resultQuery = realm.where<VehicleSettings>().equalTo("id", id).findFirst()
            if (resultQuery != null){
                val result = realm.copyFromRealm(resultQuery)
                //Copy USER value if is user changed, otherwise DEFAULT value
                var ktrcVal = if (result.ktrcUserValue != 255) result.ktrcUserValue  else result.ktrcValue
                // Unlike copyVehicleSettingsFile, these lines skip the equality check. The outcome
                // is the same, since a user value equal to the base yields the same number.
                var powerModeVal = if (result.powerModeUserValue != 255) result.powerModeUserValue  else  result.powerModeValue
                var kqsVal = if (result.kqsUserValue != 255) result.kqsUserValue  else  result.kqsValue
                var kebcVal = if (result.kebcUserValue != 255) result.kebcUserValue  else  result.kebcValue
                var klcmVal = if (result.klcmUserValue != 255) result.klcmUserValue  else   result.klcmValue
                var loadAdjustmentVal = if (result.loadAdjustmentUserValue != 255) result.loadAdjustmentUserValue  else  result.loadAdjustmentValue
                var preloadModeVal = if (result.preloadModeUserValue != 255) result.preloadModeUserValue  else   result.preloadModeValue
                var presetModeVal = if (result.presetModeUserValue != 255) result.presetModeUserValue  else  result.presetModeValue
                var kecsModeVal = if (result.kecsModeUserValue != 255) result.kecsModeUserValue  else   result.kecsModeValue
                var frCompVal = if (result.frCompUserValue != 255) result.frCompUserValue  else    result.frCompValue
                var frTensVal = if (result.frTensUserValue != 255) result.frTensUserValue  else   result.frTensValue
                var rrCompVal = if (result.rrCompUserValue != 255) result.rrCompUserValue  else  result.rrCompValue
                var rrTensVal = if (result.rrTensUserValue != 255) result.rrTensUserValue  else   result.rrTensValue
                var riderModeVal = if (result.riderModeUserValue != 255) result.riderModeUserValue  else   result.riderModeValue
                var rainModeVal = if (result.rainModeUserValue != 255) result.rainModeUserValue  else    result.rainModeValue
                if(result!=null) {
                    // Replaces the record by primary key. Id, position, name and comments carry
                    // over unchanged from the detached copy.
                    realm.copyToRealmOrUpdate(
                        VehicleSettings(
                            result.id,
                            result.settingPosition,
                            ktrcVal,
                            powerModeVal,
                            kqsVal,
                            kebcVal,
                            klcmVal,
                            loadAdjustmentVal,
                            preloadModeVal,
                            presetModeVal,
                            kecsModeVal,
                            frCompVal,
                            frTensVal,
                            rrCompVal,
                            rrTensVal,
                            riderModeVal,
                            rainModeVal,
                            result.fileNameValue,
                            result.commentsValue,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            255,
                            6
                        )
                    )
                    realm.commitTransaction()
                    realm.close()
                    success=true
                } else { success = false }
            }else{
                // No record has the id: the transaction is cancelled, the realm closed and false
                // returned.
                realm.cancelTransaction()
                realm.close()
                success = false
            }
        }catch (ex:Exception){
            ex.printStackTrace()
            Log.e(TAG,"$Unit")
            if (realm.isInTransaction) {
                realm.cancelTransaction()
                realm.close()
            }
            success=false
        }
        return success
    }

    /**
     * Saves a Boolean under the caller's key exactly as given; model is not part of the key.
     * Returns whether reading the key back yields the same value. There is no try here, so an
     * exception from the save or from the Boolean cast reaches the caller.
     */
    override fun saveSettingsUpdatedForModelSharedPref(newValue:Boolean, model:VehicleModel, key: String): Boolean {
        SharedPreferencesManager.save(key, newValue)
        return (SharedPreferencesManager.get<Any>(key) as Boolean ) == newValue
    }

    /**
     * Reads the flag written by saveSettingsUpdatedForModelSharedPref. It returns false when the
     * key has never been written.
     */
    override fun getSettingsUpdatedForModelSharedPref(key: String): Boolean {
        return SharedPreferencesManager.get(key, false) as Boolean
    }
}
