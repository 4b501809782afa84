/*
 * Keeps two vehicle model IDs in SharedPreferencesManager: the last paired one and the one
 * connected now. It also keeps a timestamp string of the last connection for each model. The
 * readers rebuild a VehicleModel from the stored ID. setLastVehicleModelPaired stores the ID and
 * then stamps the date, so pairing and date recording always happen together. Both the date setter
 * and the date getter build their key through getKeyConnectionDateFor, so they meet on the same
 * key.
 */
package com.tordevo.kawasaki.rideology.data.data_source.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object VehicleModelDataSource {
    /**
     * Public, and also reused as the log tag, so the preference key and TAG share one string.
     */
    const val KEY_LAST_MODEL_ID = "VehicleModelDataSource"
    private const val TAG = KEY_LAST_MODEL_ID
    private const val KEY_LAST_CONNECTION_DATE: String = "LastVehicleConnectionDate_"
    //-----------------------------------------------------------------------------------------//
    //muestra último modelo vinculado
    @get:JvmName("lastVehicleModelPaired")
    val lastVehicleModelPaired: VehicleModel
        get() {
            // 255 serves as the "nothing stored" marker: it is the fallback passed to the read and
            // the value checked next, and with it the getter falls back to VehicleModel(0).
            val modelID = SharedPreferencesManager[KEY_LAST_MODEL_ID, 255] as Int
            return if (modelID != 255) {
                Log.i(TAG, "getLastVehicleModelPaired: " + VehicleModel(modelID).commercialName)
                VehicleModel(modelID)
            } else {
                val defaultModel = VehicleModel(0)
                Log.i(TAG, "getLastVehicleModelPaired: No Previous Pair-> using default model: " + defaultModel.commercialName)
                defaultModel
            }
        }
    fun getLastVehicleModelPaired() = lastVehicleModelPaired

    //-----------------------------------------------------------------------------------------//

    private const val KEY_CONNECTED_MODEL_ID = "KEY_CONNECTED_MODEL_ID"

    //-----------------------------------------------------------------------------------------//
    //muestra el modelo de moto conectado
    @get:JvmName("currentVehicleModelConnected")
    val currentVehicleModelConnected: VehicleModel
        get() {
            // Unlike lastVehicleModelPaired there is no 255 check here, so the stored ID, or the
            // 255 fallback, goes straight into VehicleModel.
            val modelID = SharedPreferencesManager[KEY_CONNECTED_MODEL_ID, 255] as Int
            return VehicleModel(modelID)
        }
    fun getCurrentVehicleModelConnected() = currentVehicleModelConnected

    //-----------------------------------------------------------------------------------------//
    //permite guardar el último modelo vinculado
    fun setLastVehicleModelPaired(model: VehicleModel) {
        Log.i(TAG, "setLastVehicleModelPaired")
        // An ID of 255 is not written, so the marker never overwrites a real last pairing, yet the
        // date below is still recorded under that model's key.
        if (model.modelID != 255) SharedPreferencesManager.save(KEY_LAST_MODEL_ID, model.modelID)
        setLastConnectionDateFor(model)
    }

    //-----------------------------------------------------------------------------------------//
    //permite guardar el modelo conectado actualmente
    fun setCurrentConnectedVehicleModel(model: VehicleModel) {
        SharedPreferencesManager.save(KEY_CONNECTED_MODEL_ID, model.modelID)
    }

    //-----------------------------------------------------------------------------------------//
    //obtiene la última conexión por modelo de moto específico
    fun getLastConnectionDateFor(model: VehicleModel): String? {
        Log.i(TAG, "getLastConnectionDateFor: model= " + model.commercialName)
        val identifierByModel = getKeyConnectionDateFor(model)
        // Gives null when no connection was ever recorded under this model's key.
        return SharedPreferencesManager[identifierByModel, null] as String?
    }

    //-----------------------------------------------------------------------------------------//
    // registra fecha de conexión por modelo de moto
    fun setLastConnectionDateFor(model: VehicleModel) {
        Log.i(TAG, "setLastConnectionDateFor: model= " + model.commercialName)
        val identifierByModel = getKeyConnectionDateFor(model)
        // Formats the current time as day/month/year and 24-hour time with the US locale, so the
        // stored string does not depend on the device language.
        val date = SimpleDateFormat("dd/MM/yyy HH:mm", Locale.US).format(Date())
        Log.i(TAG, "setLastConnectionDateForModel: $date")
        SharedPreferencesManager.save(identifierByModel, date)
    }

    //-----------------------------------------------------------------------------------------//
    // método para identificar a los modelos idependientes por id
    private fun getKeyConnectionDateFor(model: VehicleModel) : String {
        // The constant already ends in an underscore, so model ID 7 gives the key
        // LastVehicleConnectionDate__7 with two underscores; changing this format would leave
        // dates saved under existing keys unreachable.
        return  String.format("%s_%d", KEY_LAST_CONNECTION_DATE, model.modelID)
    }

    //-----------------------------------------------------------------------------------------//

}
