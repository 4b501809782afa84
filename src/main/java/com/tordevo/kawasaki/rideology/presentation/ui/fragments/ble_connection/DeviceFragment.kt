/*
 * Shows one BLE device and lets the user connect to it, rename its cluster and open pairing info.
 * onCreateView builds a DevicePresenter, registers this fragment as its view and starts observing
 * the connection state. The presenter then calls back into stateChanged, updateBLEDevice,
 * onCurrentDeviceFound and the other View methods. onStart wires the widgets from mDevice, so the
 * host has to set mDevice, or the presenter has to report it, before the fragment starts. Each
 * connection state sets the bike image alpha, the connect button's enabled state, tint and label,
 * and whether the delete-whitelist button shows. Navigating back always goes through
 * DeviceFragmentListener.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.ble_connection

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.VehicleModelDataSource
import com.tordevo.kawasaki.rideology.data.repositories.ble_connection.BLEManagerDataRepository
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.presentation.presenters.ble_connection.DevicePresenter
import com.tordevo.kawasaki.rideology.presentation.ui.activities.InfoFromPairingActivity
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarView
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarViewListener

class DeviceFragment : Fragment(), ToolBarViewListener, DevicePresenter.View {

    /**
     * Set through setListener; while it is null, back navigation and the Bluetooth-off exit do
     * nothing.
     */
    private var mListener: DeviceFragmentListener? = null
    /**
     * Assigned by onCurrentDeviceFound or by the CONNECTED branch from the repository; it must
     * hold a value before the address comparison in stateChanged reads it, since a lateinit read
     * before assignment throws.
     */
    private lateinit var currentDevice: BLEDevice
    /**
     * The device this screen shows. It is compared by address with the connected device, and
     * updateBLEDevice only replaces it with a non-null value.
     */
    var mDevice: BLEDevice? = null

    /**
     * Rebuilt in initPresenter each time the view is created.
     */
    private lateinit var mPresenter: DevicePresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.i(TAG, "onCreateView")

        // Runs on every view creation, so a recreated view gets a presenter bound to this fragment
        // again.
        initPresenter()
        return inflater.inflate(R.layout.device_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the click listeners are set again and the name and signal icon
        // are refreshed from mDevice each time.
        initUserInterface()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.i(TAG, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    override fun onLeftClicked() {
        Log.i(TAG, "onLeftClicked")
        // The toolbar's left button is the back arrow set in initToolBar.
        onBackClicked()
    }

    override fun onRightClicked() {
        Log.i(TAG, "onRightClicked")
    }

    override fun onCurrentDeviceFound(device: BLEDevice) {
        currentDevice = device
    }

    override fun stateChanged(state: BLEConnectionState) {
        Log.d(TAG, "device fragment -> Connection State:  $state")
        // The branches are exclusive; a state not matched by any of them leaves the widgets
        // unchanged.
        if (state == BLEConnectionState.CONNECTING) {

            requireView().findViewById<ImageView>(R.id.imageBike).alpha = ALPHA_CHANGING


            // Change Button Connect color and text
            requireView().findViewById<Button>(R.id.connect).isEnabled = false
            requireView().findViewById<Button>(R.id.connect).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorButtonDark)
            requireView().findViewById<Button>(R.id.connect).setText(R.string.connecting)
        } else if (state == BLEConnectionState.CONNECTED) { // DEVICE CONNECTED
            // The bike is shown as connected only when the connected device has the same address
            // as the device this screen shows. If another device holds the connection, this one is
            // dimmed and its connect button stays disabled.
            // The device connected now is the current one (a first connect had none to find).
            BLEManagerDataRepository.getDevice()?.let { currentDevice = it }
            // Example: connected address "A" and shown address "A" takes the connected branch,
            // while "B" against "A" dims this bike. With mDevice null, the right side is null,
            // which matches only if currentDevice's address is null too.
            if (currentDevice.address == mDevice?.address) { // CONNECTED DEVICE
                requireView().findViewById<ImageView>(R.id.imageBike).alpha = ALPHA_CONNECTED

                // Tints the bike green in addition to making it fully opaque.
                requireView().findViewById<ImageView>(R.id.imageBike).setColorFilter(Color.rgb(69, 176, 53))

                // Change Button Connect color and text
                requireView().findViewById<Button>(R.id.connect).isEnabled = false
                requireView().findViewById<Button>(R.id.connect).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorButtonDark)
                requireView().findViewById<Button>(R.id.connect).setText(R.string.connected)

                /*Update the bike model after a short delay*/
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        Log.i(TAG, "Update Bike model")
                        // the page may have been left meanwhile (a connection that succeeds goes back)
                        if (view?.findViewById<TextView>(R.id.model) != null) {
                            // Both lookups run on the same view, since the null check above went
                            // through the nullable view property.
                            requireView().findViewById<TextView>(R.id.model).text = VehicleModelDataSource.lastVehicleModelPaired?.commercialName
                        }
                    }
                }, DELAY)
                // Only a connection to this screen's own device shows the delete-whitelist button.
                showDeleteWhiteListButton()

                // Clear clickConnectByUser after successful connection
                BLEManager.clickConnectByUser = false;
            } else { // OTHER DEVICE
                // Another device is connected, so this one is dimmed and its button, though
                // labelled connect, stays disabled.
                requireView().findViewById<ImageView>(R.id.imageBike).alpha = ALPHA_DISCONNECTED

                // Change Button Connect color and text
                requireView().findViewById<Button>(R.id.connect).isEnabled = false
                requireView().findViewById<Button>(R.id.connect).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorButtonDark)
                requireView().findViewById<Button>(R.id.connect).setText(R.string.connect)

                hideDeleteWhiteListButton()
            }
        } else if (state == BLEConnectionState.DISCONNECTING) {
            requireView().findViewById<ImageView>(R.id.imageBike).alpha = ALPHA_CHANGING

            // Change Button Connect color and text
            requireView().findViewById<Button>(R.id.connect).isEnabled = false
            requireView().findViewById<Button>(R.id.connect).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorButtonDark)
            requireView().findViewById<Button>(R.id.connect).setText(R.string.disconnecting)

            hideDeleteWhiteListButton()
        } else if (state == BLEConnectionState.DISCONNECTED) {
            val bta = BluetoothAdapter.getDefaultAdapter()
            Log.e(TAG, "state $state bta= $bta")
            // With Bluetooth on, the user may connect again. With it off, the screen is left
            // through the listener instead.
            if (bta.isEnabled) {
                requireView().findViewById<ImageView>(R.id.imageBike).alpha = ALPHA_DISCONNECTED

                // Change Button Connect color and text
                requireView().findViewById<Button>(R.id.connect).isEnabled = true
                requireView().findViewById<Button>(R.id.connect).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorAccent)
                requireView().findViewById<Button>(R.id.connect).setText(R.string.connect)
            } else {
                mListener?.onBackFromConnection()
            }
        }
    }

    override fun onNoConnectionAvailable() {
        Log.e(TAG, "onNoConnectionAvailable")
    }

    override fun onClusterNameChanged(newName: String) {
        Log.i(TAG, "onClusterNameChanged")
        if (requireView().findViewById<TextView>(R.id.name) != null) {
            // Replaces the shown name with the one the presenter reports after a rename.
            requireView().findViewById<TextView>(R.id.name).text = newName
        }
    }

    // Getting BLE device details
    override fun updateBLEDevice(device: BLEDevice?) {
        // A null device is ignored, so the previously shown device stays.
        Log.i(TAG, "updateDevice device = $device")
        if (device != null) {
            mDevice = device
        }
    }

    // Getting DeviceModel
    override fun updateDeviceModel(stringModel: String) {
        if (requireView().findViewById<TextView>(R.id.model) != null) {
            // The presenter sends the model as a ready string, unlike the delayed update in
            // stateChanged that reads VehicleModelDataSource.
            requireView().findViewById<TextView>(R.id.model).text = stringModel
        }
    }

    override fun onConnectionSucceed() {
        Log.i(TAG, "onConnectionSucceed")
        // A successful connection leaves the screen the same way as the back button.
        onBackClicked()
    }

    fun setListener(listener: DeviceFragmentListener) {
        Log.i(TAG, "setListener")
        mListener = listener
    }

    ///////////// Presenter /////////////

    private fun initPresenter() {
        // setView must come first so the presenter has a target for callbacks. getCurrentDevice
        // can then fill currentDevice before state observation starts.
        mPresenter =
            DevicePresenter()

        mPresenter.setView(this)
        mPresenter.getCurrentDevice()
        mPresenter.observeConnectionState()
    }

    /////////////  User interface /////////////

    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")
        initToolBar()
        initName()
        initDeleteWhiteList()

        if (requireView().findViewById<TextView>(R.id.name) != null) {
            // A null mDevice writes a null name.
            requireView().findViewById<TextView>(R.id.name).text = mDevice?.name
        }
        if (mDevice != null) {
            // The signal icon is set only when a device is known; otherwise the layout's default
            // image stays.
            setSignalIcon(mDevice!!.rssi)
        }
        requireView().findViewById<Button>(R.id.connect).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A tap does nothing unless both the device and its address are known.
                if (mDevice != null && mDevice!!.address != null) {
                    mPresenter.connect(mDevice!!.address!!)
                }
            }
        })
    }


    private fun initToolBar() {
        Log.i(TAG, "initToolBar")
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setListener(this)
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setTitle("Device")
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setLeftButton(R.drawable.ic_back)
    }

    private fun initName() {
        Log.i(TAG, "initName")
        if (requireView().findViewById<TextView>(R.id.name) != null) {
            requireView().findViewById<TextView>(R.id.name).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    // The repository state is checked first, so the device's isConnected flag is
                    // read only while a connection is up.
                    if (BLEManagerDataRepository.connectionState == BLEConnectionState.CONNECTED && mDevice?.isConnected!!) {
                        Log.i(TAG, "Change Name Active")
                        showChangeNamePopUp()
                    } else {
                        Log.i(TAG, "Change Name Unactive")
                    }
                }
            })
        }
    }

    private fun initDeleteWhiteList() {
        Log.i(TAG, "initDeleteWhiteList")
        if (requireView().findViewById<Button>(R.id.deleteWhiteList) != null) {
            // This button opens InfoFromPairingActivity rather than a confirmation dialog.
            requireView().findViewById<Button>(R.id.deleteWhiteList).setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    // Skips the launch when the fragment is no longer attached to a context.
                    context?.let {
                        startActivity(InfoFromPairingActivity.newIntent(it))
                    }

                }
            })
        }
    }

    private fun onBackClicked() {
        Log.i(TAG, "onBackClicked")
        if (mListener != null) {
            mListener!!.onBackFromConnection()
        }
    }

    private fun setSignalIcon(rssi: Int) {
        Log.i(TAG, "setSignalIcon: rssi= $rssi")
        var icon: Int
        // Example: -20 is high, -50 is medium, and -67 or lower is low, because the medium range
        // stops just above -67.
        if (rssi >= -30) { // HIGH
            icon = R.drawable.ic_signal_high
        } else if (rssi < -30 && rssi > -67) { // MEDIUM
            icon = R.drawable.ic_signal_medium
        } else { // LOW
            icon = R.drawable.ic_signal_low
        }
        if (requireView().findViewById<ImageView>(R.id.imageSignal) != null) {
            requireView().findViewById<ImageView>(R.id.imageSignal).setImageResource(icon)
        }
    }

    private fun showChangeNamePopUp() {
        Log.i(TAG, "showChangeNamePopUp")
        // A bare dialog is created, and all of its content comes from the inflated layout set just
        // before show.
        val alertDialog = AlertDialog.Builder(requireContext()).create()

        //Inflate view and obtain an reference to it
        val view = activity?.layoutInflater?.inflate(R.layout.change_cluster_name_layout, null)
        //get views references and attach listeners
        val textMessage = view?.findViewById<View>(R.id.textMessage) as TextView?
        val text = view?.findViewById<View>(R.id.editTextName) as EditText?
        val buttonCancel = view?.findViewById<Button>(R.id.buttonCancel)
        val buttonOk = view?.findViewById<Button>(R.id.buttonOk)

        // Prefills the field so the user edits the current name.
        text?.append(mDevice?.name) // display current Name
        text?.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any edit clears the previous error message.
                textMessage?.setText("")
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        buttonCancel?.setOnClickListener {
            alertDialog.dismiss()
        }

        buttonOk?.setOnClickListener {
            // Surrounding whitespace is dropped before the name is checked and sent.
            val newName = text?.text.toString().trim()
            val validated = validateNewClusterName(newName)
            // The empty check has to come first. validateNewClusterName returns false for an empty
            // string, so without it an empty name would show the special-characters message.
            if (newName.isEmpty()) {
                textMessage?.setText(getString(R.string.empty_name_not_allowed))
            } else if (validated) {
                textMessage?.setText("")
                mPresenter.changeClusterName(newName, 2)
                // The dialog closes only after a valid name is sent; on an error it stays open
                // with the message shown.
                alertDialog.dismiss()
            } else {
                textMessage?.setText(getString(R.string.special_characters_not_allowed))
            }
        }

        // Set view
        alertDialog.setView(view)
        alertDialog?.show();
    }

    /**
     * Confirms clearing the whitelist. Yes navigates back, asks the presenter to delete the
     * whitelist, opens the system Bluetooth settings with request code 0 and then closes the
     * dialog.
     */
    private fun showDeleteWhitelistDialog() {
        Log.i(TAG, "showDeleteWhitelistDialog")
        val alertDialog = AlertDialog.Builder(requireContext()).create()

        //Inflate view and obtain an reference to it
        val view = activity?.layoutInflater?.inflate(R.layout.device_clear_confirm_dialog_layout, null)
        //get views references and attach listeners
        val buttonNo = view?.findViewById<Button>(R.id.buttonNo)
        buttonNo?.setOnClickListener {
            alertDialog.dismiss()
        }

        val buttonYes = view?.findViewById<Button>(R.id.buttonYes)
        buttonYes?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (mListener != null) { // back to Rider
                    mListener!!.onBackFromConnection()
                }
                mPresenter.deleteWhitelistCleanDevice()
                // Move to bluetooth settings to unpair
                startActivityForResult(Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 0)
                alertDialog.dismiss()
            }
        })
        // Set view
        alertDialog.setView(view)
        alertDialog?.show();
    }

    private fun showDeleteWhiteListButton() {
        Log.i(TAG, "showDeleteWhiteListButton")
        if (requireView().findViewById<Button>(R.id.deleteWhiteList) != null) {
            // Starting at alpha 0 before making the button visible lets it fade in over DELAY
            // instead of appearing at once.
            requireView().findViewById<Button>(R.id.deleteWhiteList).alpha = 0f
        }

        if (requireView().findViewById<Button>(R.id.deleteWhiteList) != null) {
            requireView().findViewById<Button>(R.id.deleteWhiteList).visibility = View.VISIBLE
        }

        if (requireView().findViewById<Button>(R.id.deleteWhiteList) != null) {
            requireView().findViewById<Button>(R.id.deleteWhiteList).animate()?.alpha(1f)?.setDuration(DELAY)
        }
    }

    private fun hideDeleteWhiteListButton() {
        Log.i(TAG, "showDeleteWhiteListButton")
        if (requireView().findViewById<Button>(R.id.deleteWhiteList) != null) {
            // INVISIBLE keeps the button's layout space, so the surrounding views do not shift.
            requireView().findViewById<Button>(R.id.deleteWhiteList).visibility = View.INVISIBLE
        }
    }

    /**
     * Every character must lie in the Basic Latin block (U+0000 to U+007F), and the loop returns
     * false at the first one that doesn't. An empty string returns false. Example: "Ninja" returns
     * true, while "Niñja" returns false at 'ñ'.
     */
    private fun validateNewClusterName(newClusterName: String): Boolean {
        // Only allow Basic Latin characters
        val basicLatin = Regex("\\p{InBasic_Latin}")
        var isValid = false
        newClusterName.forEach { letter ->
            if (basicLatin.containsMatchIn(letter.toString())) {
                Log.i(TAG, "VALID CHARACTER : $letter")
                isValid = true
            } else {
                Log.i(TAG, "INVALID CHARACTER : $letter")
                isValid = false
                return isValid
            }

        }
        return isValid
    }

    companion object {
        private const val TAG = "DeviceFragment"

        /////////////  Constants  /////////////

        private const val ALPHA_CHANGING = 0.6f
        /**
         * Bike alpha per state: 1 when connected to this device, 0.6 while connecting or
         * disconnecting, 0.2 when disconnected or when another device holds the connection.
         */
        private const val ALPHA_CONNECTED = 1f
        private const val ALPHA_DISCONNECTED = 0.2f
        /**
         * In milliseconds. Used both as the delay before the model update and as the fade-in
         * duration.
         */
        private const val DELAY: Long = 300
    }
}
