/*
 * Reports the last paired vehicle model to the listener. If no model has been paired, it reports
 * that none was found.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.util.Log

import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetVehicleModelDataBaseUseCase(
    private val mListener: GetVehicleModelDataBaseUseCaseListener,
    executor : AbstractExecutor) : AbstractInteractor(executor) {
    companion object{
        private const val TAG = "GetVehicleModelUseCase"
    }
    override fun run() {
        Log.i(TAG, "run")
        // The value is read once into a local, so the null check and the callback use the same
        // model even if the source changes in between.
        val lastVehicleModelPaired = VehicleModelDataSource.lastVehicleModelPaired
        if (lastVehicleModelPaired != null) {
            mListener.onVehicleModelFound(lastVehicleModelPaired)
        } else {
            mListener.onVehicleModelNotFound()
        }
    }

    override fun className(): String {
        return TAG
    }
}
