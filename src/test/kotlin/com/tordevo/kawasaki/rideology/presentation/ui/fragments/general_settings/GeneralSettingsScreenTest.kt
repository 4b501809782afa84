package com.tordevo.kawasaki.rideology.presentation.ui.fragments.general_settings

import android.content.ComponentName
import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.RideologyApp
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.general_settings.GeneralSettingsRepository
import com.tordevo.kawasaki.rideology.presentation.presenters.notification_service.NotificationService
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.TuningTab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.bike.BikeState
import java.util.concurrent.CopyOnWriteArrayList

/** The general settings page of the tuning tab, as a rider uses it with the bike connected. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class GeneralSettingsScreenTest {
    /**
     * stored() and the chart-item checks read the repository under this model, so these tests
     * expect the page to keep the connected bike's settings there.
     */
    private val model = VehicleModel(VehicleModel.MODEL_ID_A)
    private lateinit var page: View
    /**
     * This is a getter because page is set only in open, and a row list read before that would
     * fail on the lateinit field.
     */
    private val list get() = page.findViewById<RecyclerView>(R.id.recyclerView)
    /** The messages put over the page; a settings reading arriving meanwhile may hide one soon. */
    private val messages = CopyOnWriteArrayList<String>()

    /**
     * The message listener is added after the page is built, so texts set while it opened are not
     * recorded.
     */
    private fun open(state: BikeState = BikeState()) {
        page = TuningTab.page(TuningTab.open(state), 1)
        // Every text the message view takes is recorded, so message() still finds a message that a
        // settings reading has already replaced.
        page.findViewById<TextView>(R.id.message).doAfterTextChanged { messages.add(it.toString()) }
        // 5000 is what the page shows for the default bike's shift lamp (10 on the bike, as the
        // last test asserts), so this wait ends once the first reading has arrived.
        waitFor { shown("Shift lamp") == "5000" }
    }

    @After
    fun close() = TuningTab.close()

    /**
     * This wraps TuningTab.waitFor with its 30 s default and turns a timeout into an
     * IllegalStateException, so the test fails at the step that stalled.
     */
    private fun waitFor(done: () -> Boolean) = check(TuningTab.waitFor(done = done)) { "not in time" }

    /**
     * The 300 ms settle runs the click's follow-up on the main looper, such as an opened dialog or
     * a rebound row, before the next step looks.
     */
    private fun tap(view: View) { view.performClick(); TuningTab.settle(300) }

    /** The value shown after the label [label]. */
    private fun shown(label: String) = TuningTab.texts(list).let { it.getOrNull(it.indexOf(label) + 1) }

    /** Pulls the page down (the swipe-refresh layout's listener). */
    private fun swipe() {
        // The layout's private listener is called directly, so the page refreshes as a pull-down
        // would, without any touch events.
        val layout = page.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Opens the rows under the units and the date and clock. */
    private fun expand() {
        // The unit and date rows are hidden until expanded, and TuningTab.texts skips views that
        // are not shown, so shown() gives null for them before this.
        tap(TuningTab.row(list, "Use the units of the phone").findViewById(R.id.container))
        tap(TuningTab.row(list, "Use the date and clock of the phone").findViewById(R.id.container))
    }

    /** Waits for [text] over the page and closes it with a tap, as the rider does. */
    private fun message(text: String) {
        // The list is cleared after a match, so the next call cannot be satisfied by a message
        // that was already seen.
        waitFor { text in messages }
        messages.clear()
        tap(page.findViewById(R.id.blockingDialogContainer))
    }

    /** The bike confirmed the change; the page reads the settings back from it as the rider looks on. */
    private fun confirmed() {
        // The pause gives the page time to read the settings back from the bike after sending
        // them.
        message("The settings were sent to the bike.")
        TuningTab.settle(1000)
    }

    /**
     * The !! throws if nothing has been stored yet for the model.
     */
    private fun stored() = GeneralSettingsRepository.getGeneralSettingsFor(model)!!

    @Test
    fun theBikesSettingsAreShownOnOpenAndBySwipe() {
        open()
        expand()
        assertEquals(listOf("km", "km/L", "\u00baC", "DD/MM/YYYY", "12h"),
            listOf("Distance", "Fuel economy unit", "Temperature unit", "Date format", "Clock format").map(::shown))

        // On the bike, 26 is the shift lamp value the page shows as 9000, and unitTemperature 1 is
        // shown as ºF.
        TuningTab.bike.state.shiftLamp = 26
        TuningTab.bike.state.unitTemperature = 1
        swipe()
        waitFor { shown("Shift lamp") == "9000" }
        assertEquals("\u00baF", shown("Temperature unit"))
        // A reading that comes from a swipe is stored as well as shown.
        assertEquals(26 to 1, stored().shiftLampValue to stored().unitTemperatureValue)
    }

    @Test
    fun changesAreConfirmedByTheBikeShownAndStored() {
        open()
        expand()
        // Tapping this row's value opens the picker dialog that TuningTab.pick then turns.
        tap(TuningTab.row(list, "Shift lamp").findViewById(R.id.textView2))
        TuningTab.pick("9000")
        confirmed()
        waitFor { shown("Shift lamp") == "9000" }
        val changes = listOf(R.id.speedContainer to "mile", R.id.mileageContainer to "L/100km", R.id.temperatureContainer to "\u00baF",
            R.id.dateFormatContainer to "YYYY/MM/DD", R.id.clockFormatContainer to "24h", R.id.frequencyContainer to "Low")
        for ((row, option) in changes) {
            tap(list.findViewById(row))
            TuningTab.pick(option)
            // the units are changed only once the rider agrees that the bike's will change too
            if (row in listOf(R.id.speedContainer, R.id.mileageContainer, R.id.temperatureContainer)) {
                // The positive button of the warning dialog agrees that the bike's units change
                // too; without it, nothing is sent.
                tap((TuningTab.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
            }
            confirmed()
            waitFor { option in TuningTab.texts(list) }
        }
        assertEquals(listOf("9000", "mile", "L/100km", "\u00baF", "YYYY/MM/DD", "24h", "Low"), listOf("Shift lamp", "Distance",
            "Fuel economy unit", "Temperature unit", "Date format", "Clock format", "Data frequency").map(::shown))
        val onTheBike = with(TuningTab.bike.state) { listOf(shiftLamp, unitDistanceAndSpeed, unitMileage, unitTemperature, dateFormat, clockFormat, frequencyRidingLog) }
        // These are the bike's values after the picks: 26 for 9000; 1 for mile, L/100km, ºF and
        // 24h; 0 for YYYY/MM/DD; and 4 for Low.
        assertEquals(listOf(26, 1, 1, 1, 0, 1, 4), onTheBike)
        assertEquals(onTheBike, with(stored()) { listOf(shiftLampValue, unitDistanceAndSpeedValue, unitMilegeValue, unitTemperatureValue,
            dateFormatValue, clockFormatValue, frequencyRidingLogValue) })
    }

    @Test
    fun callAndMailSwitchesNeedNotificationAccess() {
        // An empty list of enabled notification listeners means the app has no access, so the
        // switch asks for it first.
        Settings.Secure.putString(RideologyApp.instance.contentResolver, "enabled_notification_listeners", "")
        open(BikeState().apply { notifyCallMail = 0 })
        // a changed row is bound anew: its switch is looked up each time
        val call = { TuningTab.row(list, "Show incoming calls on the bike").findViewById<SwitchCompat>(R.id.switch1) }
        val mail = { TuningTab.row(list, "Show e-mails and messages on the bike").findViewById<SwitchCompat>(R.id.switch1) }
        tap(call())
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap((TuningTab.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        // The dialog only leads to the system screen, and the bike's value stays 0.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(RideologyApp.instance).nextStartedActivity.action)
        assertEquals(0, TuningTab.bike.state.notifyCallMail)

        // the rider allows the access in the phone's settings, comes back and pulls the page down
        Settings.Secure.putString(RideologyApp.instance.contentResolver, "enabled_notification_listeners",
            ComponentName(RideologyApp.instance, NotificationService::class.java).flattenToString())
        // The swipe reads the settings again now that access is granted.
        swipe()
        waitFor { !call().isChecked }
        tap(call())
        confirmed()
        assertEquals(1, TuningTab.bike.state.notifyCallMail)
        tap(mail())
        confirmed()
        tap(call())
        confirmed()
        // Traced through the asserts: calls on gives 1, then mail on, then calls off gives 2, with
        // only mail checked.
        assertEquals(2, TuningTab.bike.state.notifyCallMail)
        assertEquals(2, stored().notifyCallAndMailValue)
        assertEquals(false to true, call().isChecked to mail().isChecked)
    }

    @Test
    fun chartItemsAreSwitchedOnAndOffForTheModel() {
        open()
        tap(TuningTab.row(list, "Chart items").findViewById(R.id.itemsContainer))
        val gear = list.findViewById<SwitchCompat>(R.id.switchGear)
        assertEquals(true, gear.isChecked)
        tap(gear)
        // The switch writes to the repository, so the wait follows the stored value rather than
        // the view.
        waitFor { !GeneralSettingsRepository.getGearActiveOnChartFor(model) }
        tap(list.findViewById(R.id.switchSpeed))
        waitFor { !GeneralSettingsRepository.getSpeedActiveOnChartFor(model) }
        assertEquals(false to false, gear.isChecked to list.findViewById<SwitchCompat>(R.id.switchSpeed).isChecked)
        // the other models keep theirs
        assertEquals(true, GeneralSettingsRepository.getGearActiveOnChartFor(VehicleModel(VehicleModel.MODEL_ID_C)))
    }

    @Test
    fun noChangeWhileTheBikeMoves() {
        // 4 mph: above the limit in miles, below the one in km
        open(BikeState().apply { unitDistanceAndSpeed = 1; wheelSpeed = 4f })
        tap(TuningTab.row(list, "Shift lamp").findViewById(R.id.textView2))
        TuningTab.pick("9000")
        message("Please stop your bike")
        tap(TuningTab.row(list, "Chart items").findViewById(R.id.itemsContainer))
        tap(list.findViewById(R.id.switchGear))
        message("Please stop your bike")
        // The bike keeps its value, and the page keeps showing 5000.
        assertEquals(10, TuningTab.bike.state.shiftLamp)
        assertEquals("5000", shown("Shift lamp"))
        // The chart items are kept on the phone, yet the same rule stops them changing while the
        // bike moves.
        assertEquals(true, GeneralSettingsRepository.getGearActiveOnChartFor(model))
        assertEquals(true, list.findViewById<SwitchCompat>(R.id.switchGear).isChecked)
    }
}
