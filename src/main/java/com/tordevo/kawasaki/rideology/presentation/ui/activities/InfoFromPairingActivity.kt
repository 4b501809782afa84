/*
 * Entry screen on the pairing path. It lets the user clear devices at once through
 * DevicePresenter, or start the clear-devices tutorial with the from-pairing flag set so the
 * tutorial ends on DoneFromPairingActivity. Like that screen, it implements DevicePresenter.View
 * with empty callbacks only so it can register with the presenter. Both buttons finish this
 * activity.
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

class InfoFromPairingActivity : AppCompatActivity(), DevicePresenter.View {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, InfoFromPairingActivity::class.java)
        }
    }

    private var presenter: DevicePresenter = DevicePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.info_from_pairing_activity)

        presenter.setView(this)

        findViewById<Button>(R.id.btnClearDevices).setOnClickListener {
            // Clears and closes straight away, skipping the tutorial and both completion screens.
            presenter.deleteWhitelistCleanDevice()
            finish()
        }


        findViewById<Button>(R.id.btnStart).setOnClickListener {
            // Passing true makes the tutorial's finishActivity choose DoneFromPairingActivity.
            startActivity(ClearDevicesTutorialActivity.newIntent(this, true))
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
