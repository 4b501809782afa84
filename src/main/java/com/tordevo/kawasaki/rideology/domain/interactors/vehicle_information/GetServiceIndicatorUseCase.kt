/*
 * Fetches the service indicator for a vehicle model from the service indicator repository. Each
 * run gives the listener exactly one callback: the indicator when one exists, or a not-found call
 * when the repository returns null.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.vehicle_information

import android.util.Log
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_information.ServiceIndicatorRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor

class GetServiceIndicatorUseCase(
    model: VehicleModel,
    listener: GetServiceIndicatorUseCaseListener, executor: AbstractExecutor
) :
    AbstractInteractor(executor) {

    private val mListener: GetServiceIndicatorUseCaseListener = listener
    private val mModel: VehicleModel = model

    companion object {
        private const val TAG = "GetServIndicatorUseCase"
    }

    override fun run() {
        Log.i(TAG, "run")

        val serviceIndicator =
            ServiceIndicatorRepository.getServiceIndicatorFor(mModel)

        // Any non-null indicator counts as found. The repository's result is passed on as is,
        // without further checks.
        if (serviceIndicator != null) {
            Log.i(
                TAG,
                "onServiceIndicatorFound $serviceIndicator"
            )
            mListener.onServiceIndicatorFound(serviceIndicator)
        } else {
            // The listener is called before the log line is written, so the log entry appears only
            // after the callback returns.
            mListener.onServiceIndicatorNotFound()
            Log.i(
                TAG,
                "onServiceIndicatorNotFound"
            )

        }
    }


    override fun className(): String = TAG
}
