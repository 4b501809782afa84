/*
 * Writes a new advertising name to the connected device over BLE, and runs as an interactor on the
 * given executor. run checks the repository's connection state. Only when it is CONNECTED does run
 * write the name and report completion. Otherwise it reports that no connection is available. The
 * listener here is separate from the one set on AbstractInteractor.
 */
package com.tordevo.kawasaki.rideology.domain.interactors.ble_connection

import android.util.Log
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.ControlPointCharacteristicsManager
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.executors.AbstractExecutor
import com.tordevo.kawasaki.rideology.domain.interactors.AbstractInteractor
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState

class ChangeClusterNameUseCase(
    private val mNewName: String,
    private val mSource: Int,
    private val mListener: ChangeClusterNameUseCaseListener,
    executor: AbstractExecutor
) : AbstractInteractor(executor) {


    override fun run() {

        Log.i(TAG, "run")
        val connectionState: BLEConnectionState = BLEManagerDataRepository.getConnectionState()

        if (connectionState == BLEConnectionState.CONNECTED) {

            ControlPointCharacteristicsManager.writePduAdvertisingName(mNewName)

            // Completion is reported as soon as the write call returns. The source value lets the
            // listener tell SOURCE_CLEAR_WHITELIST (1) from SOURCE_RENAME (2).
            mListener.onClusterNameChangeCompleted(mNewName, mSource)

        } else {
            mListener.onNoConnectionAvailableToChangeClusterName()
        }

    }

    override fun className(): String {
        return TAG
    }

    companion object {
        const val SOURCE_CLEAR_WHITELIST = 1
        const val SOURCE_RENAME = 2
        private const val TAG = "ChangeClusterName_UC"
    }
}
