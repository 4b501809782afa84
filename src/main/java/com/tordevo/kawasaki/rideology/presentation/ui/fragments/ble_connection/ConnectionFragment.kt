/*
 * Hosts the pairing flow in one container and swaps between a scanning child and a device child in
 * response to ConnectionPresenter callbacks. onCreateView builds the presenter and registers this
 * fragment as the listener of the presenter and of both children. onResume then hands control to
 * the presenter. A device picked in the scanning child goes back to the presenter through
 * showConnectionScreen, and a back from the device child goes through showScanningScreen. A back
 * from scanning is passed up to the Listener.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.ble_connection

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.ble_connection.ConnectionPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.ble_connection.ConnectionPresenterListener

class ConnectionFragment : Fragment(), ConnectionPresenterListener, ScanningFragmentListener,
    DeviceFragmentListener {

    interface Listener {
        fun onBackToSettings()
    }

    private var mPresenter: ConnectionPresenter? = null
    /**
     * Both children are created once with this fragment and reused by every replace, so a field
     * set on them, such as the device, persists between switches.
     */
    private var mFragmentScanning: ScanningFragment = ScanningFragment()
    private var mFragmentConnection: DeviceFragment = DeviceFragment()
    private var mListener: Listener? = null

    companion object {
        private const val TAG = "BLEConnectionFragment"
        private const val TAG_SCANNING = "TAG_SCANNING"

        private const val TAG_CONNECTION = "TAG_CONNECTION"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView")

        // The presenter is rebuilt on each onCreateView; onResume dereferences it with !!, which
        // holds because the view is created before the fragment resumes.
        mPresenter = ConnectionPresenter()

        mPresenter!!.setListener(this)
        mFragmentScanning.setListener(this)
        mFragmentConnection.setListener(this)

        return inflater.inflate(R.layout.connection_fragment, container, false)
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()

        initUserInterface()
    }

    override fun onResume() {
        Log.i(TAG, "onResume")
        super.onResume()

        mPresenter!!.onResume()
    }

    override fun onShowScanningScreen() {
        Log.i(TAG, "onShowScanningScreen")
        setScanningFragment()
    }

    override fun onShowConnectionScreen(device: BLEDevice) {
        Log.i(TAG, "onShowConnectionScreen")
        setConnectionFragment(device)
    }

    override fun onBlockNavigation() {
        Log.i(TAG, "onBlockNavigation")
    }

    override fun onUnblockNavigation() {
        Log.i(TAG, "onUnblockNavigation")
    }

    override fun onConnectTo(device: BLEDevice) {
        Log.i(TAG, "onConnectTo")

        mPresenter!!.showConnectionScreen(device)
    }

    override fun onBack() {
        Log.i(TAG, "onBack")
        // With no Listener set, a back from scanning does nothing.
        if (mListener != null) {
            mListener!!.onBackToSettings()
        }
    }

    override fun onBackFromConnection() {
        Log.i(TAG, "onBackFromConnection")

        if (mPresenter != null) {
            mPresenter!!.showScanningScreen()
        }
    }

    // Listeners
    fun setListener(listener: Listener) {
        mListener = listener
    }

    // ScanningFragment
    fun startScanning() {
        Log.i(TAG, "startScanning ")
        mFragmentScanning.startScanning()
    }

    // Private
    private fun initUserInterface() {
        Log.i(TAG, "onBackFromConnection")
    }

    private fun setScanningFragment() {
        Log.i(TAG, "setScanningFragment")

        val manager = childFragmentManager
        val transaction = manager.beginTransaction()
        // replace removes whichever child currently sits in fragmentContainer, and the tag lets
        // the child be found by tag later.
        transaction.replace(
            R.id.fragmentContainer,
            mFragmentScanning,
            TAG_SCANNING
        )
        transaction.commit()
    }

    private fun setConnectionFragment(device: BLEDevice) {
        Log.i(TAG, "setConnectionFragments (DeviceFragment)")

        // The device is stored on the child before the transaction is committed, so it is present
        // when the child is attached.
        mFragmentConnection.mDevice = device

        val manager = childFragmentManager
        val transaction = manager.beginTransaction()

        // Only the switch to the device screen is animated; the return to scanning uses no
        // animation.
        transaction.setCustomAnimations(
            R.animator.slide_in_left_enter,
            R.animator.slide_in_left_exit
        )

        transaction.replace(
            R.id.fragmentContainer,
            mFragmentConnection,
            TAG_CONNECTION
        )
        transaction.commit()
    }
}
