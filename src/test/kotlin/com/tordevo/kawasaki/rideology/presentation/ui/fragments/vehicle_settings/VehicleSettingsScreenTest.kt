package com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.vehicle_settings.VehicleSettingsRepository
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.TuningTab
import org.junit.Assert.assertEquals
import android.view.inputmethod.EditorInfo
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.bike.BikeState

/** The bike settings page of the tuning tab, as a rider uses it with the bike connected. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h1600dp")
class VehicleSettingsScreenTest {
    /**
     * Every repository read in these tests looks up this model's files, so the page is expected to
     * work on the same model.
     */
    private val model = VehicleModel(VehicleModel.MODEL_ID_A)
    /**
     * Assigned by open, by a test, or again after a reopen; files and table read their views from
     * whichever page is current.
     */
    private lateinit var page: View
    /**
     * A getter, so after page is reassigned the lookup reaches the new page's list instead of a
     * stale view.
     */
    private val files get() = page.findViewById<RecyclerView>(R.id.fileList)
    private val table get() = page.findViewById<RecyclerView>(R.id.settingsRecyclerView)

    private fun open(state: BikeState = BikeState()) {
        // Page 0 of the tab, opened with the bike in the given state.
        page = TuningTab.page(TuningTab.open(state), 0)
        // the rider's own file, made in the bike's "rider" preset, selected
        addAndSelect()
    }

    /**
     * Expects the list to hold only the first file, since the wait below looks for exactly two
     * rows.
     */
    private fun addAndSelect() {
        tap(page.findViewById(R.id.add))
        // Adding a file answers later, so the new row is waited for before it is tapped; check
        // throws if two rows never appear.
        check(TuningTab.waitFor { files.childCount == 2 })
        // Selecting the new row at list position 1 makes it the file that file() reads and the
        // rows of table describe.
        tap(files.getChildAt(1))
    }

    /**
     * Runs after each test so the next one opens the tab afresh.
     */
    @After
    fun close() = TuningTab.close()

    /** (name, position) of each stored file, by id. */
    private fun stored() = VehicleSettingsRepository.getVehicleSettingsFor(model)!!.sortedBy { it.id }.map { it.fileNameValue to it.settingPosition }

    /**
     * Only rows attached to the RecyclerView are counted, and each row's first visible text is its
     * file name.
     */
    private fun shownFiles() = (0 until files.childCount).map { TuningTab.texts(files.getChildAt(it)).first() }

    /**
     * The settle after the click gives what the click started time to run before the next step.
     */
    private fun tap(view: View) { view.performClick(); TuningTab.settle(1000) }

    /** Asserts [expected] once [actual] came to it (the page answers from the app's executors) or 30 s passed. */
    private fun <T> assertSoon(expected: T, actual: () -> T) {
        // The wait's result is ignored on purpose: assertEquals then reads actual once more, so a
        // timeout fails showing the expected and the last value.
        TuningTab.waitFor { actual() == expected }
        assertEquals(expected, actual())
    }

    /**
     * The !! fails the test at once if the repository has no file 1.
     */
    private fun file() = VehicleSettingsRepository.getVehicleSettingsFile(model, 1)!!

    /** Taps the value of the row labelled [label] and picks [option]. */
    private fun change(label: String, option: String, value: Int = R.id.valueText) {
        // value is the cell to tap in the row: the text cell by default, the image cell for rows
        // that show a picture.
        tap(TuningTab.row(table, label).findViewById(value))
        TuningTab.pick(option)
    }

    /** Taps send (or download) and Yes, and waits for the bike's answer in a dialog. */
    private fun transfer(button: Int, answer: String? = null) {
        // Send and download both ask for confirmation first; tapping Yes in that dialog starts the
        // transfer.
        tap(page.findViewById(button))
        tap(TuningTab.dialog().findViewById(R.id.buttonYes))
        // With an answer, waits for a showing dialog whose texts include it and fails with "no
        // <answer>" if none appears; downloads pass none and wait on the stored file instead.
        if (answer != null) check(TuningTab.waitFor { TuningTab.dialog().isShowing && answer in TuningTab.texts(TuningTab.dialog().window!!.decorView) }) { "no $answer" }
    }

    /** Long-presses the selected file for its actions and taps one of them. */
    private fun fileAction(position: Int, button: Int) {
        // The long press brings up the file's action buttons, which are found on the page rather
        // than inside the row.
        files.getChildAt(position).performLongClick()
        tap(page.findViewById(button))
    }

    @Test
    fun filesAreCreatedSelectedRenamedCopiedReorderedAndDeleted() {
        // Opened without addAndSelect, so the list holds only the first file.
        page = TuningTab.page(TuningTab.open(), 0)
        // the first file is neither renamed nor deleted
        fileAction(0, R.id.btnRenameVSFile)
        fileAction(0, R.id.btnDeleteVSFile)
        // Both actions on position 0 left its name and position as they were.
        assertEquals(listOf("Setting for Ninja H2 SX" to 0), stored())
        // No dialog was opened by either action: the latest dialog is still null.
        assertEquals(null, ShadowDialog.getLatestDialog())

        addAndSelect()
        fileAction(1, R.id.btnRenameVSFile)
        // Setting the text directly stands in for typing; Ok stores the name.
        TuningTab.dialog().findViewById<EditText>(R.id.editTextName).setText("Track")
        tap(TuningTab.dialog().findViewById(R.id.buttonOk))
        assertSoon(listOf("Setting for Ninja H2 SX", "Track")) { shownFiles() }
        // The copy takes the source name plus " Copy" and is added as the last row.
        fileAction(1, R.id.btnCopyVSFile)
        assertSoon(listOf("Setting for Ninja H2 SX", "Track", "Track Copy")) { shownFiles() }

        // drag the copy in front of the file it came from
        val drag = (0 until files.itemDecorationCount).map { files.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().first()
        // ItemTouchHelper keeps its callback in the private mCallback field, so it is read by
        // reflection. Calling onMove and then clearView makes the calls a finished drag would
        // make, without touch events.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(drag) as ItemTouchHelper.Callback
        val moved = files.findViewHolderForAdapterPosition(2)!!
        // Moves the copy at adapter position 2 onto Track at position 1.
        callback.onMove(files, moved, files.findViewHolderForAdapterPosition(1)!!)
        callback.clearView(files, moved)
        // stored() stays sorted by id, so Track still comes before its copy; only their
        // settingPosition values swap, from 1 and 2 to 2 and 1.
        assertSoon(listOf("Setting for Ninja H2 SX" to 0, "Track" to 2, "Track Copy" to 1)) { stored() }
        // The shown order follows settingPosition, not id.
        assertSoon(listOf("Setting for Ninja H2 SX", "Track Copy", "Track")) { shownFiles() }

        // the selected file (Track) is remembered when the app is opened again
        page = TuningTab.page(TuningTab.reopen(), 0)
        // The Comments row ends with the selected file's comment. Track was never given one, so
        // this default text shows Track is selected again.
        assertSoon("New file without comment") { TuningTab.texts(TuningTab.row(table, "Comments")).last() }
        // Track now sits at list position 2; full alpha on its name is taken as the mark of the
        // selected row.
        assertEquals(1f, files.getChildAt(2).findViewById<View>(R.id.fileName).alpha)

        fileAction(2, R.id.btnDeleteVSFile)
        // Deleting Track leaves Track Copy at position 1.
        assertSoon(listOf("Setting for Ninja H2 SX" to 0, "Track Copy" to 1)) { stored() }
        assertSoon(listOf("Setting for Ninja H2 SX", "Track Copy")) { shownFiles() }
    }

    @Test
    fun valuesOfTheSelectedFileAreEdited() {
        open()
        // Each pair is a row label and the option to pick in it. The same pairs are checked
        // further down against each row's shown value.
        val picks = listOf("Power mode" to "Medium", "Traction control" to "5", "Electronic suspension" to "Soft",
            "Front rebound damping" to "+2", "Front compression damping" to "-1", "Rear rebound damping" to "+3",
            "Rear compression damping" to "-4", "Load adjustment" to "+1")
        for ((label, option) in picks) change(label, option)
        change("Payload mode", "Rider + luggage", R.id.valueImage)
        // Each switch is tapped once; the stored codes expected further down show both ending at 2
        // (off).
        tap(TuningTab.row(table, "Quick shifter").findViewById(R.id.switch1))
        tap(TuningTab.row(table, "Engine brake control").findViewById(R.id.switch1))
        val comments = TuningTab.row(table, "Comments").findViewById<EditText>(R.id.valueEdit)
        // Focus, then text, then the Done action: the stored comment is expected only after Done.
        comments.requestFocus()
        comments.setText("wet track")
        comments.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // A row's texts are its label and then its value, so index 1 is the shown value.
        assertSoon(picks.map { it.second }) { picks.map { TuningTab.texts(TuningTab.row(table, it.first))[1] } }
        change("Riding mode", "Sport")
        // Choosing the Sport preset asks for confirmation; Yes applies it.
        tap(TuningTab.dialog().findViewById(R.id.buttonYes))

        // user values by the codes the pickers stand for (KQS and KEBC: 2 is off), the comments
        assertSoon(listOf(2, 6, 3, 8, 5, 9, 2, 7, 2, 2, 2, 1, 2, "wet track")) { with(file()) {
            // The expected codes give worked mappings: damper offsets are stored as offset plus 6
            // (+2 as 8, -4 as 2), Load adjustment +1 as 7, and Traction control 5 as 6.
            listOf(powerModeUserValue, ktrcUserValue, kecsModeUserValue, frTensUserValue, frCompUserValue, rrTensUserValue, rrCompUserValue,
                loadAdjustmentUserValue, preloadModeUserValue, kqsUserValue, kebcUserValue, presetModeUserValue, riderModeUserValue, commentsValue)
        } }
        // in the sport preset the rider's own values are not in use
        assertSoon(listOf("Sport", "N/A", "N/A", "+1", "wet track")) {
            // Power mode and Traction control show N/A under Sport, while Load adjustment and
            // Comments still show the file's values.
            listOf("Riding mode", "Power mode", "Traction control", "Load adjustment", "Comments").map { TuningTab.texts(TuningTab.row(table, it))[1] } }
    }

    @Test
    fun theBikesSettingsAreDownloadedIntoTheSelectedFile() {
        // Bike values that differ from the new file's, so the download can be seen in the file.
        open(BikeState().apply { ktrc = 7; powerMode = 3; kecsMode = 3; frTens = 9; loadAdjustment = 4 })
        transfer(R.id.btnDownloadFile)
        // ktrcValue reaching 7 marks the download as stored before all the values are compared.
        check(TuningTab.waitFor { file().ktrcValue == 7 })
        // The bike's codes become the file's own values unchanged; the page is expected to show
        // presetMode 2 as Road.
        assertEquals(listOf(7, 3, 3, 9, 4, 2), with(file()) { listOf(ktrcValue, powerModeValue, kecsModeValue, frTensValue, loadAdjustmentValue, presetModeValue) })
        check(TuningTab.waitFor { TuningTab.texts(TuningTab.row(table, "Riding mode"))[1] == "Road" })
        // Load adjustment code 4 shows as -2, the same code minus 6 rule by which +1 is stored as
        // 7.
        assertEquals("-2", TuningTab.texts(TuningTab.row(table, "Load adjustment"))[1])
    }

    @Test
    fun theSelectedFileIsSentToTheBike() {
        open()
        change("Traction control", "5")
        transfer(R.id.btnSendFile, "The settings are complete")
        // The bike received code 6 for the picked 5, together with the file's name.
        assertEquals(6 to "New file", TuningTab.bike.state.ktrc to TuningTab.bike.state.settingsFileName)
        // the bike's confirmation makes the user's value the file's own
        assertEquals(6 to 255, file().ktrcValue to file().ktrcUserValue)

        change("Riding mode", "Sport")
        tap(TuningTab.dialog().findViewById(R.id.buttonYes))
        transfer(R.id.btnSendFile, "The settings are complete")
        // Sport is expected to reach the bike as presetMode 1 with riderMode 2, the codes the
        // editing test expects in the file.
        assertEquals(1 to 2, TuningTab.bike.state.presetMode to TuningTab.bike.state.riderMode)
    }

    @Test
    fun aDownloadedFileSendsItsRainModeBackToTheBike() {
        open(BikeState().apply { rainMode = 1 })
        transfer(R.id.btnDownloadFile)
        // Waits until the download has landed in the file before the bike's value is changed.
        check(TuningTab.waitFor { file().rainModeValue == 1 })
        // the rider changes the rain mode at the bike; the file's goes back with the file
        TuningTab.bike.state.rainMode = 2
        transfer(R.id.btnSendFile, "The settings are complete")
        // The bike is back at the file's 1, not the 2 it was changed to.
        assertEquals(1, TuningTab.bike.state.rainMode)
    }

    @Test
    fun nothingIsSentWhileTheBikeMovesAndTheBikeMayRefuse() {
        // A wheel speed above zero makes the bike count as moving for this test.
        open(BikeState().apply { wheelSpeed = 30f })
        change("Traction control", "5")
        transfer(R.id.btnSendFile, "Please stop your bike")
        // ktrc is still 2 on the bike, so the picked value was not applied.
        assertEquals(2, TuningTab.bike.state.ktrc)
        // heard holds what the bike received. No message in it may have 0x04 as its first byte.
        assertEquals(false, TuningTab.bike.heard.any { it[0].toInt() == 0x04 })
        // The refusal dialog is closed through its own btnOk before the next send.
        tap(TuningTab.dialog().findViewById(R.id.btnOk))

        TuningTab.bike.state.wheelSpeed = 0f
        TuningTab.bike.state.rejectsChanges = true
        // With the bike stopped but set to reject changes, the send does go out and is answered
        // with a refusal.
        transfer(R.id.btnSendFile, "Access denied")
        assertEquals(2, TuningTab.bike.state.ktrc)
        // Unlike the confirmed send, the refused value is not moved into the file's own field:
        // ktrcValue stays 3 and the user's 6 is kept.
        assertEquals(3 to 6, file().ktrcValue to file().ktrcUserValue)
    }
}
