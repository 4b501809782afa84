package com.tordevo.kawasaki.rideology.presentation.vehicle_information

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.polidea.rxandroidble2.RxBleClient
import com.tordevo.kawasaki.rideology.AppRun
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.domain.interactors.ble_connection.ConnectUseCase
import com.tordevo.kawasaki.rideology.domain.model.ble_connection.BLEConnectionState
import com.tordevo.kawasaki.rideology.presentation.ui.activities.main.MainActivity
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_information.RiderInfoFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_information.RiderInfoMapFragment
import io.reactivex.observers.DisposableSingleObserver
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.bike.BikeState
import standin.bike.StandInBike
import java.time.Duration

/** The vehicle information tab of the running app, read and used as a user does. */
class InfoTab(val main: MainActivity) {

    val fragment get() = (main.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentPagerAdapter).getItem(0) as RiderInfoFragment
    val cardList: RecyclerView get() = main.findViewById(R.id.recyclerView)
    val header get() = texts(main.findViewById(R.id.header))

    /**
     * Each card's texts, top to bottom (the list is scrolled to each card in turn). A list that the
     * fragment has just rebuilt has no card views until its next layout, so each card is waited for.
     */
    fun cards(): List<List<String>> = (0 until cardList.adapter!!.itemCount).map { i ->
        AppRun.idleUntil {
            cardList.scrollToPosition(i)
            idle(Duration.ofMillis(50))
            cardList.findViewHolderForAdapterPosition(i) != null
        }
        texts(cardList.findViewHolderForAdapterPosition(i)!!.itemView)
    }.also { cardList.scrollToPosition(0); idle(Duration.ofMillis(50)) }

    /** The texts of the card whose title is [title]. */
    fun card(title: String) = cards().single { it.first() == title }.drop(1)

    /** Waits until the card [title] shows [text]. */
    fun waitFor(title: String, text: String) =
        check(AppRun.idleUntil { text in card(title) }) { "$title: ${card(title)}, not $text" }

    /** Taps the sheet's header, which pulls the cards up over the map. */
    fun openCards() {
        main.findViewById<View>(R.id.header).performClick()
        idle(Duration.ofSeconds(1))
    }

    /** Long-presses the card at [from] and drags it down just past the bottom of the card at [to], then lets go. */
    fun dragDown(from: Int, to: Int) {
        val card = cardList.findViewHolderForAdapterPosition(from)!!.itemView
        val start = centre(card)
        val past = cardList.findViewHolderForAdapterPosition(to)!!.itemView.bottom + 5 - card.bottom
        gesture(start, start.first to start.second + past, ViewConfiguration.getLongPressTimeout() + 100L)
    }

    /**
     * Pulls the list down from its first card (swipe to refresh). The layout then settles its
     * spinner and starts the refresh when that animation ends; on a device drawing tells the
     * spinner view the end, Robolectric's animation runner doesn't, so it is told here.
     */
    fun swipeDown() {
        val start = centre(cardList.getChildAt(0))
        gesture(start, start.first to start.second + 400f, 0)
        val layout = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        check(layout.isRefreshing) { "the pull did not start a refresh" }
        val spinner = (0 until layout.childCount).map { layout.getChildAt(it) }.single { it !== cardList }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    /** How many of the fuel card's six segments are lit. */
    fun fuelSegmentsLit(): Int {
        val at = cards().indexOfFirst { it.first() == "Fuel level" }
        cardList.scrollToPosition(at)
        idle(Duration.ofMillis(50))
        val card = cardList.findViewHolderForAdapterPosition(at)!!.itemView
        val lit = main.getColor(R.color.colorGaugeActive)
        val gauges = listOf(R.id.imgGauge1, R.id.imgGauge2, R.id.imgGauge3, R.id.imgGauge4, R.id.imgGauge5, R.id.imgGauge6)
        return gauges.count { (card.findViewById<View>(it).background as ColorDrawable).color == lit }
    }

    /** The map of the tab, with what the app put on it. */
    fun map(): GoogleMap {
        val mapFragment = fragment.childFragmentManager.fragments.filterIsInstance<RiderInfoMapFragment>().single()
        var map: GoogleMap? = null
        (mapFragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        AppRun.idleUntil { map != null }
        return map!!
    }

    private fun centre(view: View): Pair<Float, Float> {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return at[0] + view.width / 2f to at[1] + view.height / 2f
    }

    private fun gesture(from: Pair<Float, Float>, to: Pair<Float, Float>, holdMs: Long) {
        val window = main.window.decorView
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) =
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        send(MotionEvent.ACTION_DOWN, from.first, from.second)
        idle(Duration.ofMillis(holdMs))
        for (step in 1..8) {
            send(MotionEvent.ACTION_MOVE, from.first + (to.first - from.first) * step / 8, from.second + (to.second - from.second) * step / 8)
            idle(Duration.ofMillis(16))
        }
        send(MotionEvent.ACTION_UP, to.first, to.second)
        idle(Duration.ofSeconds(1))
    }

    companion object {
        /**
         * Starts the app from its launcher with Bluetooth on and the stand-in bike [state] switched
         * on (not yet connected). The storage and BLE objects outlive a test: each starts afresh.
         */
        fun start(state: BikeState? = BikeState()): Pair<ActivityController<MainActivity>, StandInBike?> {
            SharedPreferencesManager.clearAllData()
            BLEManager.rxBLEClient = RxBleClient.create(RideologyApp.instance)
            val bike = AppRun.bluetooth(state)
            return AppRun.start() to bike
        }

        /** Opens the vehicle information tab. */
        fun open(main: MainActivity): InfoTab {
            AppRun.tab(main, R.id.nav_vehicle_info)
            return InfoTab(main)
        }

        /** Connects to the bike through the app's ConnectUseCase (as the bike's page does). */
        fun connect(bike: StandInBike) {
            ConnectUseCase().execute(object : DisposableSingleObserver<Boolean>() {
                override fun onSuccess(t: Boolean) {}
                override fun onError(e: Throwable) = throw e
            }, ConnectUseCase.Params.connect(bike.state.address))
            check(AppRun.idleUntil(15_000) { BLEManager.state.get() == BLEConnectionState.CONNECTED }) { "not connected" }
        }

        /**
         * Runs the app until the bike has heard no new request for half a second: the answers to
         * the requests before (a connect or a refresh sends several) are then in.
         */
        fun settle(bike: StandInBike) {
            var heard = -1
            AppRun.idleUntil { (bike.heard.size == heard).also { heard = bike.heard.size; AppRun.idleUntil(500) { false } } }
        }

        /** Switches the bike off and forgets it, as each test ends. */
        fun switchOff() {
            BLEManager.clearConnectedDevice()
            StandInBike.current?.switchOff()
        }

        fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

        fun texts(view: View): List<String> = when (view) {
            is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
