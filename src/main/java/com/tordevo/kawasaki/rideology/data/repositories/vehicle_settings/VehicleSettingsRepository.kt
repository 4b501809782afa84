/*
 * Stores and retrieves per-model vehicle settings files. Every call is logged and then passed to
 * VehicleSettingsDataSource, together with a Realm that getRealmFor opens for the given model's
 * own database file. Settings PDUs from the vehicle also arrive through
 * subscribeVehicleSettingsPDU. It writes each PDU into the last selected settings file of the last
 * paired model, then reports the result to the single registered VehicleSettingsPDUListener. The
 * module-level state shared by these paths is the listener, the one-time subscription flag and the
 * Realm configuration.
 */
package com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings

import android.util.Log

import com.tordevo.kawasaki.rideology.data.Variable
import com.tordevo.kawasaki.rideology.data.data_source.migrations.MigrationVehicleSettings
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettings
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettingsDataSource
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_settings.VehicleSettingsFeatuersOrder
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_settings.VehicleSettingsInterface
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.annotations.RealmModule

object VehicleSettingsRepository :
    VehicleSettingsRepositoryInterface {
    private const val TAG = "VehicleSetRepository"

    const val FIRST_SETTINGS_ID = 0

    /**
     * Callbacks fired from subscribeVehicleSettingsPDU. onPDUReceivedAndStored receives the stored
     * record's settingPosition as selectedId, not its id.
     */
    interface VehicleSettingsPDUListener {
        fun onPDUReceivedAndStored(selectedId: Int, model: VehicleModel)
        fun onPDUReceivedAndNotStored()
    }

    val rxVehicleSettingsStored = Variable<Boolean>(null)

    /**
     * The model id is appended to this prefix, so each model gets its own Realm file; for example,
     * modelID 12 gives "Realm-VehicleSettings-12".
     */
    private const val REALM_NAME = "Realm-VehicleSettings-"
    /**
     * getKeySettingsUpdatedFor joins this prefix and the model id with "%s_%d", so the key ends up
     * with two underscores: modelID 12 gives "KEY_SETTINGS_UPDATED_FOR_MODEL__12".
     */
    private const val KEY_SETTINGS_UPDATED_FOR_MODEL = "KEY_SETTINGS_UPDATED_FOR_MODEL_"
    /**
     * Set to true by the first subscribeVehicleSettingsPDU call and never cleared here, so later
     * calls attach no second subscriber.
     */
    private var vehicleSettingsSubscribe = false

    /**
     * Only one listener is held at a time; setPDUListener replaces it and cleanPDUListener drops
     * it, after which PDU results are not reported.
     */
    private var mPDUListener: VehicleSettingsPDUListener? = null

    /**
     * Limits the per-model Realm schema to these two classes. Any schema change here must be
     * matched by the schema version and MigrationVehicleSettings in getRealmFor.
     */
    @RealmModule(
        classes = [
            VehicleSettings::class,
            VehicleSettingsFeatuersOrder::class]
    )

    private class VehicleSettingsModule

    // Get lists

    override fun getVehicleSettingsFor(model: VehicleModel): ArrayList<VehicleSettingsInterface>? {
        Log.i(TAG, "getVehicleSettingsFor: for model= ${model.modelID}")
        // Can return null, which getCurrentVehicleSettings also checks for.
        return VehicleSettingsDataSource.getVehicleSettingsFor(getRealmFor(model), model)
    }

    override fun setCurrentVehicleSettings(settings: VehicleSettingsInterface, model: VehicleModel) {
        Log.i(TAG, "setCurrentVehicleSettings: id= ${settings.id}, for model= ${model.modelID}")
        // The id is force-unwrapped, so settings with a null id, which isFromCluster treats as
        // coming from the cluster, throw NullPointerException here; use the Int overload for those
        // cases.
        VehicleSettingsDataSource.setCurrentVehicleSettingsID(settings.id!!, model)
    }

    override fun setCurrentVehicleSettings(id: Int, model: VehicleModel) {
        Log.i(TAG, "setCurrentVehicleSettings: id= $id, for model= ${model.modelID}")
        VehicleSettingsDataSource.setCurrentVehicleSettingsID(id, model)
    }

    /**
     * Reads the stored current id, loads the model's whole list and scans it linearly for that id.
     * It returns null when no current id is stored, the list is null or no entry matches.
     */
    override fun getCurrentVehicleSettings(model: VehicleModel): VehicleSettingsInterface? {
        Log.i(TAG, "getCurrentVehicleSettings")
        val mId = VehicleSettingsDataSource.getCurrentVehicleSettingsID(model)
        if (mId != null) {
            val list: ArrayList<VehicleSettingsInterface>? = VehicleSettingsDataSource.getVehicleSettingsFor(
                getRealmFor(
                    model
                ), model)
            if (list != null)
                for (i in list.indices) {
                    if (list[i].id == mId)
                        return list[i]
                }
        }
        return null
    }

    override fun getCurrentVehicleSettingsID(model: VehicleModel): Int? {
        return VehicleSettingsDataSource.getCurrentVehicleSettingsID(model)
    }

    /**
     * Returns a setting position taken from the model's Realm, not the current id that
     * getCurrentVehicleSettingsID returns.
     */
    override fun getCurrentVehicleSettingsPosition(model: VehicleModel): Int? {
        Log.i(TAG, "getCurrentVehicleSettingsPosition")
        return VehicleSettingsDataSource.getLastSettingPosition(getRealmFor(model), model)
    }

    override fun setLastVehicleSettingsFileSelected(position: Int, model: VehicleModel): Boolean {
        Log.i(TAG, "setLastVehicleSettingsFileSelected ")
        return VehicleSettingsDataSource.setLastVehicleSettingsFileSelected(position,model)
    }

    override fun getLastVehicleSettingsFileSelected(model: VehicleModel): Int? {
        Log.i(TAG, "getLastVehicleSettingsFileSelected: for model= ${model.modelID}")
        return VehicleSettingsDataSource.getLastVehicleSettingsFileSelected(model)

    }

    /**
     * Unlike getLastVehicleSettingsFileSelected, which returns the saved position, this returns
     * the id of the selected file.
     */
    override fun getLastVehicleSettingsFileSelectedID(model: VehicleModel): Int? {
        Log.i(TAG, "getLastVehicleSettingsFileSelectedID: for model= ${model.modelID}")
        return VehicleSettingsDataSource.getLastVehicleSettingsFileSelectedID(model)
    }


    override fun updateCurrentVehicleSettings(settings: VehicleSettingsInterface, model: VehicleModel): Boolean {
        Log.i(TAG, "updateCurrentVehicleSettings: for model= ${model.modelID}")
        // The model only selects which Realm file is written; which record is written comes from
        // the settings object itself.
        return VehicleSettingsDataSource.updateVehicleSettings(getRealmFor(model), settings)
    }



    override fun deleteVehicleSettings(id: Int, model: VehicleModel): Boolean {
        Log.i(TAG, "deleteVehicleSettings: for model= ${model.modelID}")
        return VehicleSettingsDataSource.deleteVehicleSettingsFor(getRealmFor(model), model, id)
    }

    override fun getVehicleSettingsFile(model: VehicleModel, id: Int): VehicleSettingsInterface? {
        Log.i(TAG, "getVehicleSettingsFile")
        return VehicleSettingsDataSource.getVehicleSettingsFile(getRealmFor(model),id)
    }

    override fun setDefaultVehicleSettingsFile(model: VehicleModel, settings: VehicleSettingsInterface) {
        Log.i(TAG, "setDefaultVehicleSettingsFile")
        // Makes the same call as updateCurrentVehicleSettings but drops the success flag.
        VehicleSettingsDataSource.updateVehicleSettings(getRealmFor(model),settings)
    }

    override fun renameVehicleSettingsFile(model: VehicleModel, id: Int, newName: String): Boolean {
        Log.i(TAG, "renameVehicleSettingsFile")
        return VehicleSettingsDataSource.updateVehicleSettingsNameIn(getRealmFor(model),id,newName)
    }

    override fun copyVehicleSettingsFile(model: VehicleModel, oldId: Int, newId: Int): Boolean {
        Log.i(TAG, "renameVehicleSettingsFile")
        // The current last position is passed to the copy. The !! means a null position from the
        // data source throws before anything is copied.
        val currentPosition = VehicleSettingsDataSource.getLastSettingPosition(getRealmFor(model),model)
        return VehicleSettingsDataSource.copyVehicleSettingsFile(getRealmFor(model),oldId,newId,currentPosition!!)
    }

    //Update one value

    override fun updateVehicleSettingsPositions(model: VehicleModel, newValues: HashMap<Int, Int>): Boolean {
        Log.i(TAG, "updateVehicleSettingsPositions")
        // Only the result of the last update is returned, so an empty map gives false and an
        // earlier failure is hidden by a later success.
        var ret = false

        for (i in newValues.keys) {
            // Keys are record ids and values are positions, stored as text. For example, {3→0,
            // 5→1} updates id 3 to "0" and id 5 to "1", in HashMap order, which is unspecified.
            ret = VehicleSettingsDataSource.updateVehicleSettingsPosition(getRealmFor(model), i, newValues[i].toString())
        }

        return ret

    }

    /**
     * This and the single-field updaters below all share the same shape. Each opens the model's
     * Realm, changes one string field of the record with the given id, and returns the data
     * source's success flag.
     */
    override fun updateVehicleSettingsKTRCIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsKTRCIn")
        return VehicleSettingsDataSource.updateVehicleSettingsKTRCIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsPowerModeIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsPowerModeIn")
        return VehicleSettingsDataSource.updateVehicleSettingsPowerModeIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsKQSIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsKQSIn")
        return VehicleSettingsDataSource.updateVehicleSettingsKQSIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsKEBCIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsKEBCIn")
        return VehicleSettingsDataSource.updateVehicleSettingsKEBCIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsKLCMIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsKLCMIn")
        return VehicleSettingsDataSource.updateVehicleSettingsKLCMIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsLoadAdjustmentIn(model: VehicleModel, id: Int, newValue: String) : Boolean{
        Log.i(TAG, "updateVehicleSettingsLoadAdjustmentIn")
        return VehicleSettingsDataSource.updateVehicleSettingsLoadAdjustmentIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsPreloadModeIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsPreloadModeIn")
        return VehicleSettingsDataSource.updateVehicleSettingsPreloadModeIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsPresetModeIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsPresetModeIn")
        return VehicleSettingsDataSource.updateVehicleSettingsPresetModeIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsKECSModeIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsKECSModeIn")
        return VehicleSettingsDataSource.updateVehicleSettingsKECSModeIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsFrCompIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsFrCompIn")
        return VehicleSettingsDataSource.updateVehicleSettingsFrCompIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsFrTensIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsFrTensIn")
        return VehicleSettingsDataSource.updateVehicleSettingsFrTensIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsRrCompIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsRrCompIn")
        return VehicleSettingsDataSource.updateVehicleSettingsRrCompIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsRrTensIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsRrTensIn")
        return VehicleSettingsDataSource.updateVehicleSettingsRrTensIn(getRealmFor(model), id, newValue)
    }

    /**
     * Sets the preset and rider values together and returns the updated record rather than a flag;
     * null comes straight from the data source.
     */
    override fun updateVehicleSettingsRiderModeIn(model: VehicleModel, id: Int, presetValue: String, riderValue: String): VehicleSettingsInterface?{
        Log.i(TAG, "updateVehicleSettingsRiderModeIn")
        return VehicleSettingsDataSource.updateVehicleSettingsRiderModeIn(getRealmFor(model), id, presetValue, riderValue)
    }

    override fun updateVehicleSettingsRainModeIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsRainModeIn")
        return VehicleSettingsDataSource.updateVehicleSettingsRainModeIn(getRealmFor(model), id, newValue)
    }

    override fun updateVehicleSettingsCommentsIn(model: VehicleModel, id: Int, newValue: String): Boolean {
        Log.i(TAG, "updateVehicleSettingsCommentsIn")
        return VehicleSettingsDataSource.updateVehicleSettingsCommentsIn(getRealmFor(model), id, newValue)
    }

    /**
     * resetUserValues and storeUserValues work on the whole record with the given id rather than
     * on one field.
     */
    override fun resetUserValues(model: VehicleModel, id: Int): Boolean {
        Log.i(TAG, "resetUserValues")
        return VehicleSettingsDataSource.resetUserValues(getRealmFor(model),id)
    }

    override fun storeUserValues(model: VehicleModel, id: Int): Boolean {
        Log.i(TAG, "storeUserValues")
        return VehicleSettingsDataSource.storeUserValues(getRealmFor(model),id)
    }

    override fun saveSettingsUpdatedForModelSharedPref(newValue: Boolean, model: VehicleModel): Boolean {
        Log.i(TAG, "saveSettingsUpdatedForModelSharedPref")
        // The per-model key keeps one model's "settings updated" flag apart from another's in
        // shared preferences.
        val key = getKeySettingsUpdatedFor(model)
        return VehicleSettingsDataSource.saveSettingsUpdatedForModelSharedPref(newValue,model,key)
    }

    override fun getSettingsUpdatedForModelSharedPref(model: VehicleModel): Boolean {

        val key = getKeySettingsUpdatedFor(model)
        return VehicleSettingsDataSource.getSettingsUpdatedForModelSharedPref(key)
    }

    // Realm config
    internal fun getRealmFor(model: VehicleModel): Realm {
        // Each call builds a fresh configuration and asks Realm for an instance of it. When an
        // existing file has an older schema version than 6, MigrationVehicleSettings upgrades it
        // on open.
        return Realm.getInstance(RealmConfiguration.Builder()
                .name(REALM_NAME + model.modelID)
                .modules(
                    VehicleSettingsModule()
                )
                .schemaVersion(6L)
                .migration(MigrationVehicleSettings())
                .build()            )
    }

    private fun getKeySettingsUpdatedFor(model: VehicleModel): String {
        // String.format with %d requires modelID to be an integer type, or it throws
        // IllegalFormatConversionException.
        return String.format("%s_%d",KEY_SETTINGS_UPDATED_FOR_MODEL,model.modelID)
    }

    // Listener for PDU Vehicle settings

    fun subscribeVehicleSettingsPDU() {
        Log.i(TAG, "subscribeVehicleSettingsPDU")
        // Prevents duplicate subscribers, each of which would store every PDU again and fire the
        // listener twice.
        if(!vehicleSettingsSubscribe) {
            vehicleSettingsSubscribe = true

            // PDUs that arrive while DataSourceCharacteristicManager.toSendSettingsFlag is true
            // are dropped and never stored.
            DataSourceCharacteristicManager.rxPduVehicleSettings.asObservable()
                .filter { !DataSourceCharacteristicManager.toSendSettingsFlag }
                .subscribe { pdu_settings ->
                    Log.i(TAG, "Pdu vehicle settings: $pdu_settings")
                    // A PDU arriving before any model has been paired throws NullPointerException
                    // at this point.
                    val vModel = VehicleModelDataSource.lastVehicleModelPaired!!
                    val realm = getRealmFor(vModel)

                    // The target record is the last selected file. A stored -1 becomes id 0, any
                    // other value is read again unchanged, and null stays null.
                    var id = VehicleSettingsDataSource.getLastVehicleSettingsFileSelectedID(vModel)

                    // No file selected (-1) falls back to the first settings id
                    if(id != null && id == -1)
                        id = 0
                    else
                        id=VehicleSettingsDataSource.getLastVehicleSettingsFileSelectedID(vModel)


                    // Looks up the record that already exists under that id, if any, so its
                    // position, name and comments can be kept.
                    val vSettings = realm.where(VehicleSettings::class.java)
                        .equalTo("id", id).findFirst()
                    // A missing record or a missing position falls back to position 0.
                    val pos = if(vSettings?.settingPosition != null)  vSettings.settingPosition!! else 0
                    // A non-empty existing name wins over the PDU's name. For example, an existing
                    // "Track" with a PDU name of "A" keeps "Track", while an existing "" takes
                    // "A"; comments follow the same rule.
                    val name = if(vSettings?.fileNameValue != null && vSettings.fileNameValue!="") vSettings.fileNameValue else pdu_settings.fileNameValue
                    val comments = if(vSettings?.commentsValue != null && vSettings.commentsValue!="") vSettings.commentsValue else pdu_settings.commentsValue

                    // With no selected id, nothing is written and the listener is told the PDU was
                    // not stored.
                    if(id != null) {
                        id.toInt()
                        // Writes a new VehicleSettings built from the PDU values plus the kept id,
                        // position, name and comments. The stored callback fires only when the
                        // data source reports success.
                        if (VehicleSettingsDataSource.updateVehicleSettings(
                                realm,
                                VehicleSettings(
                                    id,
                                    pos,
                                    pdu_settings,
                                    name,
                                    comments
                                )
                            )
                        ) {
                            mPDUListener?.onPDUReceivedAndStored(pos, vModel)
                        } else
                            mPDUListener?.onPDUReceivedAndNotStored()
                    } else
                        mPDUListener?.onPDUReceivedAndNotStored()
                }
        }
    }

    /**
     * A null id marks settings as coming from the cluster rather than from a stored file; any
     * non-null id returns false.
     */
    fun isFromCluster(vs :VehicleSettingsInterface): Boolean{
        Log.i(TAG, "isFromCluster vs: $vs")
        if(vs.id==null){
            Log.i(TAG, "isFromCluster: True")
            return true
        }
        return false
    }

    // Setters for listeners
    fun setPDUListener(listener: VehicleSettingsPDUListener) {
        mPDUListener = listener
    }

    fun cleanPDUListener() {
        mPDUListener = null
    }

}
