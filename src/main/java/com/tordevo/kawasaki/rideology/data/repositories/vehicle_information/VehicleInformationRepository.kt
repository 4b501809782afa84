/*
 * Keeps vehicle information, feature order, status and last known position for each vehicle model.
 * Most stored data calls go to VehicleInformationDataSource. Positions are kept in a
 * SharedPreferences file for each model ID. The subscribe methods turn incoming PDU streams from
 * DataSourceCharacteristicManager into stored records and into the public Variable fields that
 * other code observes. Each subscribe method must be called before its stream is handled here, and
 * a flag held in this object means it registers its handler at most once.
 */
package com.tordevo.kawasaki.rideology.data.repositories.vehicle_information

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.Variable
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.data_source.pdus.ControlPoint.PduRequestVehicleInformation
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.VehicleInformationDataSource
import com.tordevo.kawasaki.rideology.data.data_source.vehicle_information.VehicleInformationFeaturesOrder
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleStatusInterface
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.VehicleInformationInterface
import com.tordevo.kawasaki.rideology.domain.repositories.ble_connection.DataSourceCharacteristicManager
import com.google.android.gms.maps.model.LatLng
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource

object VehicleInformationRepository: VehicleInformationRepositoryInterface{

    private const val TAG              = "VehicleInfoRepository"
    private const val REALM_NAME       = "Realm-VehicleInformation"
    private const val SHARED_PREFERENCE= "vehicle_information_preferences"
    private const val NO_POSITION      = 0L
    private const val KEY_LATITUDE     = "key_latitude"
    private const val KEY_LONGITUDE    = "key_longitude"

    /**
     * The file name is the prefix with the model ID appended, so model 12 uses
     * "vehicle_information_preferences12" and each model keeps its own last position.
     */
    private fun getSharePreferences(model: VehicleModel):SharedPreferences {
        return RideologyApp.getInstance().baseContext.getSharedPreferences("${SHARED_PREFERENCE}${model.modelID}", Context.MODE_PRIVATE)
    }

    override fun getVehicleInformationFor(model: VehicleModel): VehicleInformationInterface?{
        Log.i(TAG, "getVehicleInformationFor: model= ${model.modelID}")
        return VehicleInformationDataSource.getVehicleInformationFor(model)
    }

    override fun updateVehicleInformationFor(model: VehicleModel, info: VehicleInformationInterface):Boolean{
        Log.i(TAG, "updateVehicleInformation")
        return VehicleInformationDataSource.updateVehicleInformation(model, info)
    }

    /**
     * When no saved order exists, this falls back to the data source's default order for the
     * model, so callers get a map rather than null.
     */
    override fun getVehicleInformationFeaturesOrderFor(model: VehicleModel): HashMap<Int,Int>{
        var vehicleInfoOrder: HashMap<Int,Int>? = null
        Log.i(TAG, "getVehicleInformationFeaturesOrderFor: model: $model")
        vehicleInfoOrder =  VehicleInformationDataSource.getVehicleInformationFeaturesOrder(model)
        return if (vehicleInfoOrder == null){
            VehicleInformationDataSource.getVehicleInformationDefaultFeaturesOrder(model)
        }else
            vehicleInfoOrder
    }

    override fun updateVehicleInformationFeaturesOrderFor(model: VehicleModel, order: VehicleInformationFeaturesOrder) : Boolean{
        Log.i(TAG, "updateVehicleInformationFeaturesOrderFor: model= $model")
        // The order object is flattened to its map before it is stored, which matches the map form
        // returned by getVehicleInformationFeaturesOrderFor.
        return VehicleInformationDataSource.updateVehicleInformationFeaturesOrder(model, order.getOrderMap())
    }

    override fun getVehicleStatus(model: VehicleModel): VehicleStatusInterface? {
        Log.i(TAG, "getVehicleStatus: model = ${model.modelID}")
        return VehicleInformationDataSource.getVehicleStatus(model)
    }

    override fun updateVehicleStatus(model: VehicleModel, status: VehicleStatusInterface):Boolean{
        Log.i(TAG, "updateVehicleStatus")
        return VehicleInformationDataSource.updateVehicleStatus(model, status)
    }

    /**
     * These flags stop a subscribe method from attaching a second handler to the same stream; they
     * are only ever set to true, so a subscription is never repeated.
     */
    private var vehicleInfoSubscribe    = false
    private var vehicleInfo8202Subscribe= false
    private var vehicleStatusSubscribe  = false
    /**
     * This holds the latest position, and it is updated both when a position is saved and when one
     * is read back from preferences.
     */
    var vehicleLatLong : Variable<LatLng> = Variable()
    var vehicleInformation : Variable<VehicleInformationInterface> = Variable()
    var vehicleInformation8202 : Variable<VehicleInformationInterface> = Variable()
    var vehicleStatus : Variable<VehicleStatusInterface> = Variable()

    override fun requestVehicleInformation(){
        Log.i(TAG, "requestVehicleInformation")
        // This only writes the request PDU to the control point and returns without waiting for
        // any reply.
        ControlPointCharacteristicsManager.writePduRequestVehicleInformation(PduRequestVehicleInformation())
    }


    override fun saveVehicleLastPosition(model: VehicleModel, latitude: Double, longitude: Double):Boolean{
        Log.i(TAG, "saveVehicleLastPosition: for model= ${model.commercialName}")
        val prefEditor = getSharePreferences(model).edit()
        prefEditor.putString(KEY_LATITUDE, latitude.toString())
        prefEditor.putString(KEY_LONGITUDE, longitude.toString())
        // apply() writes asynchronously, so true is returned without knowing whether the disk
        // write finished.
        prefEditor.apply()
        vehicleLatLong.set(LatLng(latitude, longitude))
        return true
    }

    override fun getVehicleLastPosition(model: VehicleModel):Pair<Double, Double>?{
        Log.i(TAG, "getVehicleLastPosition: for model= ${model.commercialName}")
        val preferences = getSharePreferences(model)
        val lat = preferences.getString(KEY_LATITUDE, null)
        val long = preferences.getString(KEY_LONGITUDE, null)
        // Both keys must be present; if either is missing, null is returned and vehicleLatLong is
        // left unchanged.
        return if (lat != null && long != null) {
            // Reading a stored position also pushes it to observers of vehicleLatLong, not only
            // saving one.
            vehicleLatLong.set(LatLng(lat.toDouble(), long.toDouble()))
            Pair(lat.toDouble(), long.toDouble())
        } else
            null
    }

    /**
     * This attaches the vehicle information handler on the first call; later calls only log.
     */
    fun subscribeVehicleInfoPDU(){
        Log.i(TAG, "subscribeVehicleInfoPDU")
        if (!vehicleInfoSubscribe) {
            DataSourceCharacteristicManager.rxPduVehicleInformation
                .asObservable()
                .subscribe { info ->
                    val model = VehicleModelDataSource.currentVehicleModelConnected
                    // PDUs are ignored while a vehicle with model ID 255 is connected
                    if (model!= null && model.modelID == 255)
                            return@subscribe
                    Log.i(TAG, "rxPduVehicleInformation")
                    Log.i(TAG, "Save vehicle information to Realm DB")
                    // The record is stored under the last paired model, while the connection date
                    // below goes to the connected model read above, and only when that model is
                    // known.
                    updateVehicleInformationFor(VehicleModelDataSource.lastVehicleModelPaired!!, info)
                    if (model != null){
                        VehicleModelDataSource.setLastConnectionDateFor(model)
                    }
                    // Observers are notified only after the store call has returned.
                    vehicleInformation.set(info)

                }
            vehicleInfoSubscribe = true
        }
    }

    /**
     * This follows the same flow as subscribeVehicleInfoPDU for the second information stream: it
     * is written through the same update call for the last paired model and then published to
     * vehicleInformation8202.
     */
    fun suscribeVehicleInformation8202PDU(){
        Log.i(TAG, "suscribeVehicleInformation8202PDU")
        if (!vehicleInfo8202Subscribe) {
            DataSourceCharacteristicManager.rxPduVehicleInformation8202
                .asObservable()
                .subscribe { info ->
                    val model = VehicleModelDataSource.currentVehicleModelConnected
                    // PDUs are ignored while a vehicle with model ID 255 is connected
                    if (model!= null && model.modelID == 255)
                        return@subscribe
                    Log.i(TAG, "rxPduVehicleInformation8202")
                    Log.i(TAG, "Save vehicle information to Realm DB")
                    updateVehicleInformationFor(VehicleModelDataSource.lastVehicleModelPaired!!, info)
                    if (model != null){
                        VehicleModelDataSource.setLastConnectionDateFor(model)
                    }
                    vehicleInformation8202.set(info)
                }
            vehicleInfo8202Subscribe = true
        }
    }



    /**
     * Unlike the information handlers, this one does not check the connected model, so status PDUs
     * are stored for every model ID, including 255.
     */
    fun subscribeVehicleStatusPDU(){
        Log.i(TAG, "subscribeVehicleStatusPDU")
        if (!vehicleStatusSubscribe) {
            DataSourceCharacteristicManager.rxPduVehicleStatus
                .asObservable()
                .subscribe { status ->
                    Log.i(TAG, "rxPduVehicleStatus")
                    // The status is stored by the call inside the log message, so the update runs
                    // each time this line runs, and its Boolean result is only logged.
                    Log.i(TAG, "Save vehicle information with battery voltage to Realm DB: ${updateVehicleStatus(VehicleModelDataSource.lastVehicleModelPaired!!, status)} -> $status")
                    vehicleStatus.set(status)
                }
            vehicleStatusSubscribe = true
        }
    }
}
