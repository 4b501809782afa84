package com.tordevo.kawasaki.rideology.presentation.ui.fragments

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.tordevo.kawasaki.rideology.AppRun
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.polidea.rxandroidble2.RxBleClient
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ConnectUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.presentation.ui.activities.main.MainActivity
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.general_settings.SettingsFragment
import com.tordevo.kawasaki.rideology.presentation.ui.views.general_settings.LoggingItemsEditViewHolder
import io.reactivex.observers.DisposableSingleObserver
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.bike.BikeState
import standin.bike.StandInBike
import java.time.Duration

/**
 * The app started as Android starts it, connected to the stand-in bike through its own
 * ConnectUseCase, with the tuning tab open; and what a user does on its two pages.
 */
object TuningTab {

    fun open(state: BikeState = BikeState()): MainActivity {
        // the preferences and the BLE link outlive a test (singletons): each test starts afresh
        SharedPreferencesManager.clearAllData()
        BLEManager.rxBLEClient = RxBleClient.create(RideologyApp.instance)
        // and so does the chart items row last shown, which the general settings page switches
        LoggingItemsEditViewHolder.mLoggingItemsBindViewHolderListener = null
        AppRun.bluetooth(state)
        val main = AppRun.start().get()
        ConnectUseCase().execute(object : DisposableSingleObserver<Boolean>() {
            override fun onSuccess(t: Boolean) {}
            override fun onError(e: Throwable) = throw e
        }, ConnectUseCase.Params.connect(state.address))
        check(waitFor { BLEManager.state.get() == BLEConnectionState.CONNECTED }) { "not connected" }
        return tuning(main)
    }

    /** Starts the app again, as the rider reopens it (what it stored stays), on the tuning tab. */
    fun reopen(): MainActivity = tuning(AppRun.start().get())

    private fun tuning(main: MainActivity): MainActivity {
        AppRun.tab(main, R.id.nav_tunning)
        settle(1500)
        return main
    }

    /**
     * Runs the main looper until [done] holds, moving its clock on with the time that passes: the
     * pages wait for the bike with CountDownTimers, which tick only as that clock moves.
     */
    fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Lets [ms] pass. */
    fun settle(ms: Long) = waitFor(ms) { false }

    /** Drops the link and switches the bike off (for @After). */
    fun close() {
        BLEManager.clearConnectedDevice()
        StandInBike.current?.switchOff()
    }

    val bike get() = StandInBike.current!!

    /** The tuning tab's own pager: page 0 the bike's settings files, page 1 the general settings. */
    fun page(main: MainActivity, index: Int): View {
        val tuning = main.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().first()
        val pager = tuning.requireView().findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = index
        settle(500)
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<View>(if (index == 0) R.id.fileList else R.id.swipeRefreshLayout) != null }
    }

    /** Every text shown under [view], in order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of [list] holding a label with [label]. */
    fun row(list: RecyclerView, label: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { texts(it).contains(label) }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Turns the picker of the dialog open to [option] as a finger does (its listener hears the
     * change) and closes the dialog by touching outside it (cancel), which is how these pickers
     * confirm.
     */
    fun pick(option: String) {
        val dialog = dialog()
        val picker = dialog.findViewById<NumberPicker>(R.id.picker)
        val index = picker.displayedValues.indexOf(option)
        check(index >= 0) { "no $option in ${picker.displayedValues.toList()}" }
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(picker, index, true)
        dialog.cancel()
        settle(300)
    }
}
