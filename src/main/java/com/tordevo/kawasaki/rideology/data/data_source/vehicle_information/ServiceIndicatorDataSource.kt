/*
 * Implements the service indicator data source on top of Realm. The get method reads the first
 * stored ServiceIndicator and returns a detached copy. The update method converts any interface
 * implementation into a ServiceIndicator and writes it. On success both methods close the Realm
 * they were given, so the caller cannot reuse that instance afterwards.
 */
package com.tordevo.kawasaki.rideology.data.data_source.vehicle_information

import android.util.Log

import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.entities.vehicle_information.ServiceIndicatorInterface

import io.realm.Realm

/**
 *  ServiceIndicator DataSource
 *
 * Reads and stores the service indicator in Realm.
 * Implements:
 *  - ServiceIndicatorDataSourceInterface
 ***/

object ServiceIndicatorDataSource : ServiceIndicatorDataSourceInterface {

    private val TAG = "ServiceIndDataSource"

    override fun getServiceIndicatorFor(realm: Realm, model: VehicleModel): ServiceIndicatorInterface? {
        Log.i(TAG, "getServiceIndicatorFor")
        var indicator: ServiceIndicatorInterface? = null
        var mRealm: Realm? = realm
        try {
            mRealm!!.beginTransaction()
            // The model argument plays no part in the query, so the first stored row is returned
            // whatever model is passed. copyFromRealm makes an unmanaged copy that stays readable
            // after the Realm is closed.
            indicator = mRealm.copyFromRealm(mRealm.where<ServiceIndicator>(ServiceIndicator::class.java).findFirst())
            mRealm.commitTransaction()
            mRealm.close()
        } catch (exception: Exception) {
            // The open transaction is cancelled, and the Realm closed, only when the failure
            // happened while the transaction was still open.
            if (mRealm!!.isInTransaction()) {
                mRealm.cancelTransaction()
                mRealm.close()
            }
            Log.e(TAG, "getServiceIndicatorFor Error : " + exception.message)
            indicator = null
        }
        return indicator
    }

    override fun updateServiceIndicatorFor(realm: Realm, indicator: ServiceIndicatorInterface): Boolean {
        Log.i(TAG, "updateServiceIndicatorFor: ${indicator.toString()}")
        // Converting first lets implementations that are not Realm objects be stored. The row's
        // key comes from indicator.getIDValue().
        val indi = ServiceIndicator(indicator)
        var mRealm: Realm? = realm
        var success = false
        try {
            mRealm!!.beginTransaction()
            mRealm.copyToRealmOrUpdate(indi)
            mRealm.commitTransaction()
            mRealm.close()
            success = true
        } catch (exception: Exception) {
            Log.e(TAG, "exception : " + exception.message)
            success = false
        }
        // Returns true only when the commit and the close both completed without throwing.
        return success
    }

}
