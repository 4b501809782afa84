package com.tordevo.kawasaki.rideology.presentation

import android.Manifest
import android.app.Activity
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.polidea.rxandroidble2.RxBleClient
import com.tordevo.kawasaki.rideology.AppRun
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.Variable
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.data.data_source.notification_center.NotificationManager
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.presentation.ui.activities.main.MainActivity
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.ble_connection.DeviceFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.ble_connection.ScanningFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.bike.BikeState
import standin.bike.StandInBike

/**
 * The screens of the connection tests, used as a user does: the settings tab, the pairing list,
 * a bike's page and the activities the app starts.
 */
internal object ConnScreens {

    /**
     * A phone with Bluetooth on that knows no bike (BLEManager and the preferences outlive a test),
     * and the stand-in bike [bike] switched on; with [lastBike] the phone was connected to it before.
     */
    fun freshPhone(bike: BikeState? = BikeState(), lastBike: Boolean = false): StandInBike? {
        val app = RideologyApp.instance
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        SharedPreferencesManager.clearAllData()
        NotificationManager.apply { emailCount = 0; socialCount = 0; incomingCallCount = 0; missedCallCount = 0 }
        BLEManager.rxBLEClient = RxBleClient.create(app)
        // as in a new process: a Variable keeps its value when set to null
        Variable::class.java.getDeclaredField("value").apply { isAccessible = true }.set(BLEManager.device, null)
        BLEManager.state.set(BLEConnectionState.DISCONNECTED)
        if (lastBike && bike != null) BLEManager.saveMacAddress(bike.address)
        // Robolectric's adapter keeps the bikes bonded in earlier tests
        shadowOf(adapter()).setBondedDevices(emptySet())
        return AppRun.bluetooth(bike)
    }

    fun adapter(): BluetoothAdapter = (RideologyApp.instance.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    fun switchOff() {
        BLEManager.clearConnectedDevice()
        StandInBike.current?.switchOff()
    }

    fun wait(what: String, done: () -> Boolean) = check(AppRun.idleUntil(20_000, done)) { "no $what" }

    fun page(main: MainActivity, index: Int): Fragment =
        (main.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentPagerAdapter).getItem(index)

    /** The fragment [parent] shows in its container. */
    fun child(parent: Fragment): Fragment? = parent.childFragmentManager.findFragmentById(R.id.fragmentContainer)

    /** Lays [list] out and returns its row at [position]. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The settings tab's list (its row 1 is the vehicle pairing, 3 and 4 the tutorials). */
    fun settingsList(main: MainActivity): RecyclerView {
        AppRun.tab(main, R.id.nav_settings)
        return child(page(main, 3))!!.requireView().findViewById(R.id.recyclerView)
    }

    /** The settings tab's vehicle pairing: the list of bikes. */
    fun pairing(main: MainActivity): ScanningFragment {
        row(settingsList(main), 1).performClick()
        var scanning: ScanningFragment? = null
        wait("pairing list") { scanning = child(page(main, 3))?.let { child(it) } as? ScanningFragment; scanning?.isResumed == true }
        return scanning!!
    }

    /** Opens the page of the bike named [name] from the pairing list, once listed. */
    fun open(scanning: ScanningFragment, name: String = BikeState().clusterName): DeviceFragment {
        wait("pairing list") { scanning.isResumed }
        val list = scanning.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        var cards = emptyList<View>()
        val listed = AppRun.idleUntil(20_000) {
            cards = (0 until list.adapter!!.itemCount).map { row(list, it) }
            cards.any { text(it, R.id.name) == name }
        }
        check(listed) { "$name not listed: ${cards.map { text(it, R.id.name) }}" }
        val card = cards.first { text(it, R.id.name) == name }
        val connection = scanning.requireParentFragment()
        card.findViewById<View>(R.id.cardViewDevice).performClick()
        var page: DeviceFragment? = null
        wait("bike page") { page = child(connection) as? DeviceFragment; page?.isResumed == true }
        return page!!
    }

    /**
     * Settings tab -> vehicle pairing -> the bike's page -> Connect; returns the bike's page once
     * CONNECTED (opened again from the list if the page went back to it on the connection's success).
     */
    fun connect(main: MainActivity): DeviceFragment {
        val scanning = pairing(main)
        val page = open(scanning)
        page.requireView().findViewById<Button>(R.id.connect).performClick()
        wait("CONNECTED") { BLEManager.state.get() == BLEConnectionState.CONNECTED }
        shadowOf(Looper.getMainLooper()).idle()
        return if (page.isResumed) page else open(scanning)
    }

    /** Taps the back arrow of [screen]'s tool bar and waits for the screen to go. */
    fun back(screen: Fragment) {
        screen.requireView().findViewById<View>(R.id.action_left).performClick()
        wait("back from $screen") { !screen.isResumed }
    }

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Creates, as Android does, the service of type [type] the app started. */
    fun <T : Service> started(type: Class<T>): T {
        val intent = generateSequence { shadowOf(RideologyApp.instance).nextStartedService }
            .first { it.component?.className == type.name }
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get()
    }

    /** Starts, as Android does, the activity the app asked for last. */
    fun <T : Activity> follow(type: Class<T>): T {
        val intent = shadowOf(RideologyApp.instance).nextStartedActivity!!
        check(intent.component?.className == type.name) { "started $intent" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
