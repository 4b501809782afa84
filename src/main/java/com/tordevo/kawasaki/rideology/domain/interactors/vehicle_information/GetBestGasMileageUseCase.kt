/*
 * Use case for the best gas mileage of a vehicle model. Its run only writes a log line; it does
 * not read the stored model and calls neither method of the stored listener.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetBestGasMileageUseCase(
    model: VehicleModel,
    listener: GetBestGasMileageUseCaseListener, executor: AbstractExecutor
) :
    AbstractInteractor(executor) {

    private val mModel: VehicleModel = model
    private val mListener: GetBestGasMileageUseCaseListener = listener

    companion object {
        private const val TAG = "GetBestGasMileage_UC"
    }


    /**
     * Returns after logging, so no onBestGasMileageFound or onBestGasMileageNotFound reaches the
     * listener from here.
     */
    override fun run() {
        Log.i(TAG, "run")


    }


    override fun className(): String = TAG
}
