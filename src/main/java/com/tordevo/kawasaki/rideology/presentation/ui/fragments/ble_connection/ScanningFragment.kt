/*
 * Shows Bluetooth LE devices reported by three ScanningPresenter callbacks (connected, paired and
 * newly scanned) and merges them into one list keyed by address. onViewCreated sets up the toolbar
 * and list, and onStart binds the presenter and scans, so each return to the foreground scans
 * again. Each scan clears the adapter, checks location services, queries connected and paired
 * devices and starts discovery. Row taps and back are forwarded to the ScanningFragmentListener,
 * while refresh or any connection-state change restarts the scan.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.ble_connection

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.ble_connection.ScanningPresenter
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.ble_connection.PairingAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarView
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarViewListener
import com.tordevo.kawasaki.rideology.presentation.ui.views.ble_connection.MarginItemDecorator

class ScanningFragment: Fragment(), ScanningPresenter.View,
    ToolBarViewListener, PairingAdapter.Listener {

    companion object {
        private const val CUSTOM_NAME = "share_pref_customName"
        private const val TAG = "ScanningFragment"
    }

    private var mListener: ScanningFragmentListener? = null
    private var mPresenter: ScanningPresenter = ScanningPresenter()
    private val mAdapter: PairingAdapter = PairingAdapter()
    /**
     * Shared by all three device callbacks: a device is added only if no entry has its address and
     * its name is neither null nor empty, so a device reported as both paired and scanned appears
     * once.
     */
    private val devices = mutableListOf<BLEDevice>()
    /**
     * Registered as a field initializer because the launcher must exist before the fragment
     * reaches the created state; the settings screen's result code is only logged.
     */
    val startForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result ->
        Log.i(TAG, "registerForActivityResult resultCode: ${result.resultCode}")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView")

        return inflater.inflate(R.layout.pairing_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.i(TAG, "onViewCreated")

        super.onViewCreated(view, savedInstanceState)

        initUserInterface()
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()

        // The view is set on the presenter before startScanning issues its first requests.
        initPresenter()

        startScanning()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.i(TAG, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    // Listeners
    fun setListener(listener: ScanningFragmentListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

    // ToolBarViewListener
    override fun onRightClicked() {
        Log.i(TAG, "onRightClicked")
        startScanning()
    }

    override fun onLeftClicked() {
        // Throws if setListener was never called, so the host must set the listener before the
        // toolbar can be tapped.
        mListener!!.onBack()
    }

    @SuppressLint("MissingPermission")
    override fun onStateChanged(state: BLEConnectionState) {
        Log.e(TAG, "onStateChanged: $state")

        // Any reported state, whatever its value, restarts the full scan sequence.
        startScanning()
    }

    override fun onConnectedDeviceFound(device: BLEDevice) {
        Log.e(TAG, "onConnectedDeviceFound: " + device.name + " : " + device.isConnected)
        // Connected devices are taken only while the default Bluetooth adapter is enabled; paired
        // and scanned devices have no such check.
        if(BluetoothAdapter.getDefaultAdapter().isEnabled) {
            // Example: with an entry for address A in the list, a second report for A is dropped,
            // and a new address B with a null or empty name is dropped too.
            if(devices.firstOrNull() { it.address == device.address } == null && device.name.isNullOrEmpty() == false)
            {
                devices.add(device)
                mAdapter.devices = devices
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun onPairedDevicesFound(devices: List<BLEDevice>) {
        Log.e(TAG, "onPairedDevicesFound: ${devices.size}")
        for (it in devices) {
            // this@ScanningFragment is needed because the parameter devices shadows the field of
            // the same name.
            if (this@ScanningFragment.devices.firstOrNull() { device -> device.address ==it.address } == null && it.name.isNullOrEmpty() == false)
                           {
                               this@ScanningFragment.devices.add(it)
               mAdapter.devices = this@ScanningFragment.devices
           }
        }
    }





@SuppressLint("MissingPermission")
    override fun onDeviceFound(device: BLEDevice) {
        Log.e(TAG, "onDeviceFound: " + device.name)
        if(devices.firstOrNull { it.address == device.address } == null && device.name.isNullOrEmpty() == false)
        {
            Log.e(TAG, "device: $device")
            devices.add(device)
        mAdapter.devices = devices
        }
    }


    override fun onError(error: String) {
        Log.e(TAG, error)
    }

    fun startScanning() {
        Log.i(TAG, "startScanning")
        // Only the adapter is cleared here; the devices list keeps its entries, so the address
        // check still drops devices seen in earlier scans.
        mAdapter.clear()
        // The location check is issued before the device queries; a request from the presenter to
        // enable location arrives through onRequestEnableGPS.
        mPresenter.checkLocationEnabled()
        mPresenter.getConnectedDevices()
        mPresenter.getPairDevices()
        mPresenter.startScanning()
    }

    override fun onRequestEnableGPS() {
        Log.i(TAG, "onRequestEnableGPS")
        showEnableGPSDialog()
    }

    // Private
    private fun initPresenter() {
        mPresenter.setView(this)
        mPresenter.observeConnectionState()
    }

    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")
        initToolBar()
        initRecyclerView()
    }

    private fun initToolBar() {
        Log.i(TAG, "initToolBar")

        // The back icon sits on the left button and the refresh icon on the right, matching
        // onLeftClicked, which goes back, and onRightClicked, which rescans.
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setTitle("Pairing")
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setLeftButton(R.drawable.ic_back)
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setRightButton(R.drawable.ic_refresh)
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setListener(this)
    }

    private fun initRecyclerView() {
        mAdapter.listener = this

        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(MarginItemDecorator(32))

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    private fun showEnableGPSDialog() {
        Log.i(TAG, "onShowStopConfirmationMessage")
        val activity = activity
        if (activity != null) {
            val dialog: AlertDialog = AlertDialog.Builder(activity).create()
            val inflater = LayoutInflater.from(activity)
            // Inflated with a null root because the dialog supplies the parent through setView.
            val dialogLayout: View? = inflater.inflate(R.layout.request_enable_gps_layout, null)

            val cancel: Button? = dialogLayout?.findViewById(R.id.buttonCancel)
            val enableGPS: Button? = dialogLayout?.findViewById(R.id.buttonEnable)

            cancel?.setOnClickListener(object : View.OnClickListener

            {
                override fun onClick(view: View?) {
                    Log.i(TAG, "Cancel enable location services")
                    dialog.dismiss()
                }
            })

            enableGPS?.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(p0:View?) {
                    Log.e(TAG, "Enable location services thru system settings")
                    dialog.dismiss()

                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // Coming back from the location settings restarts the fragment, and onStart
                    // then runs a new scan.
                    startForResult.launch(intent)
                }
            })
            dialog.setView(dialogLayout)
            dialog.show()
        }
        Log.i(TAG, "onShowStopConfirmationMessage: Activity is null")
    }

    override fun onDeviceSelected(device: BLEDevice) {
        Log.i(TAG, "onDeviceSelected ${device.name}")
        mListener?.onConnectTo(device)
    }
}
