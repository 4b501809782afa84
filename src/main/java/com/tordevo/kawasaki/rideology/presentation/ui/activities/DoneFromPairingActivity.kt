/*
 * Completion screen reached from the tutorial when it was launched from pairing. It offers to
 * clear devices through DevicePresenter or to leave without clearing. It implements
 * DevicePresenter.View only to register itself with the presenter: every callback is empty, so
 * nothing the presenter reports changes this screen. Both buttons finish the activity.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.ble_connection.DevicePresenter

class DoneFromPairingActivity : AppCompatActivity(), DevicePresenter.View {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, DoneFromPairingActivity::class.java)
        }
    }

    /**
     * Each activity instance creates its own presenter.
     */
    private var presenter: DevicePresenter = DevicePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.done_from_pairing_activity)

        // Registers the view before the click listeners exist, so the presenter already has it
        // when deleteWhitelistCleanDevice runs.
        presenter.setView(this)

        findViewById<Button>(R.id.btnClearDevices).setOnClickListener {
            // finish follows right after the call returns and does not wait for any presenter
            // callback.
            presenter.deleteWhitelistCleanDevice()
            finish()
        }

        findViewById<Button>(R.id.btnDontClearDevices).setOnClickListener {
            finish()
        }
    }

    /**
     * The View callbacks below are deliberately no-ops.
     */
    override fun stateChanged(state: BLEConnectionState) {}

    override fun updateBLEDevice(device: BLEDevice?) {}

    override fun onClusterNameChanged(newName: String) {
    }

    override fun updateDeviceModel(stringModel: String) {
    }

    override fun onCurrentDeviceFound(device: BLEDevice) {
    }

    override fun onConnectionSucceed() {}

    override fun onNoConnectionAvailable() {}
}
