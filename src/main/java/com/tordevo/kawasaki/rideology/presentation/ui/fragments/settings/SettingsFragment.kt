/*
 * Shows the settings list in a RecyclerView and forwards each tapped row to its listener, while a
 * presenter pushes device and connection changes into the adapter. The layout is inflated in
 * onCreateView. onStart wires the toolbar and list and adds a one-time layout pass that sizes the
 * device name. onResume swaps in a fresh presenter, and its view callbacks write straight into the
 * single adapter kept by this fragment.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEDevice
import com.tordevo.kawasaki.rideology.domain.model.settings.SettingItem
import com.tordevo.kawasaki.rideology.presentation.presenters.settings.NewSettingsPresenter
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.settings.NewSettingsAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarView

class SettingsFragment :
    Fragment(),
    NewSettingsAdapter.Listener,
    NewSettingsPresenter.View {

    /**
     * Implemented by the container, which turns each tapped item into a page change.
     */
    interface Listener{
        fun onItemClicked(item: SettingItem)
    }

    private var mListener: Listener? = null
    private lateinit var newSettingsPresenter: NewSettingsPresenter

    private lateinit var recyclerView: RecyclerView
    /**
     * Built once with this fragment as its click listener; the same adapter is reattached whenever
     * the view is recreated.
     */
    private var mAdapter = NewSettingsAdapter(this)
    /**
     * Fixed pixel amount added to the measured widths before the name width is derived.
     */
    private val MARGINS_AND_ADJUST = 350

    companion object {
        private const val TAG = "SettingsFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.new_settings_fragment, container, false)

        return view
    }

    override fun onStart() {
        super.onStart()
        // view is null only if onCreateView produced none; then neither the sizing pass nor the
        // list setup runs.
        val rootView = view
        if (rootView != null) {
            // Shrinks the device name so it fits beside the title, signal and arrow once the layout is measured
            rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    Log.i(TAG, "onGlobalLayout")
                    val titlePairingView = rootView.findViewById<TextView>(R.id.titlePairing)
                    // Example: title 200, signal 40 and arrow 30 px plus 350 give 620, so a 1000
                    // px card leaves the name 380 px; a card narrower than the sum gives a
                    // negative width.
                    var textTitleSize = titlePairingView.width

                    val signal = rootView.findViewById<ImageView>(R.id.signal)
                    textTitleSize += signal.width

                    val imageNext = rootView.findViewById<ImageView>(R.id.imageNext)
                    textTitleSize += imageNext.width

                    textTitleSize += MARGINS_AND_ADJUST

                    val name = rootView.findViewById<TextView>(R.id.name)
                    val cardViewPairing = rootView.findViewById<ConstraintLayout>(R.id.cardViewPairing)
                    name.width = cardViewPairing.width - textTitleSize
                    // Removed after the first pass, so the name is sized once per onStart instead
                    // of on every layout.
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
            // Runs on every start, so the toolbar title and the adapter are set again after
            // returning from another screen.
            initUserInterface()
        }

    }

    override fun onResume() {
        super.onResume()
        // A new presenter is built on every resume. The previous one is ended only then, since it
        // keeps the list's connection row current while another page is shown.
        initPresenter()
    }

    override fun onItemClicked(item: SettingItem) {
        mListener?.onItemClicked(item)
    }

    override fun showDevice(device: BLEDevice) {
        // Only sets the adapter's description; nothing here triggers a redraw.
        mAdapter.description = device.name
    }

    override fun onConnectionStabilised() {
        Log.i(TAG, "onConnectionStabilised")
        // Both values are read from BLEManager.device; if no device is held they are null, the
        // same as a lost connection.
        mAdapter.updateConnection(BLEManager.device.get()?.rssi, BLEManager.device.get()?.name)
    }

    override fun onConnectionLost() {
        Log.i(TAG, "onConnectionLost")
        mAdapter.updateConnection(null, null)
    }

    fun setListener(listener: Listener) {
        this.mListener = listener
    }

    private fun initUserInterface() {
        initToolbar()
        initRecyclerView()
    }
    private fun initPresenter() {
        // Skipped on the first resume, when no presenter exists yet.
        if (::newSettingsPresenter.isInitialized) newSettingsPresenter.onDestroy()
        newSettingsPresenter = NewSettingsPresenter()
        newSettingsPresenter.setView(this)
    }

    private fun initToolbar() {
        // Throws if there is no view; it is called only from onStart after the null check.
        val toolBar: ToolBarView = view!!.findViewById(R.id.tool_bar)
        toolBar.setTitle("Settings")
    }

    private fun initRecyclerView() {
        recyclerView = view!!.findViewById(R.id.recyclerView)
        // Tells the list that item changes do not resize it, so it skips re-measuring itself on
        // each update.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter
    }
}
