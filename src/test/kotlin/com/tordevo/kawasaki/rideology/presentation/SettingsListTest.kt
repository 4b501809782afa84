/*
 * Drives the settings tab from a fresh app start under Robolectric. It taps list rows by their
 * position and follows, through ConnScreens, each activity that a tap launches. The first test
 * checks the pairing row when no bike is given, and checks that rows 3 and 4 open the two tutorial
 * entry screens. The second test walks the clear-devices pager to its end, skips the rename
 * tutorial, and then recreates a tutorial activity on its own. ConnScreens.switchOff runs after
 * each test.
 */
package com.tordevo.kawasaki.rideology.presentation

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.tordevo.kawasaki.rideology.AppRun
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.presentation.ui.activities.ClearDevicesTutorialActivity
import com.tordevo.kawasaki.rideology.presentation.ui.activities.DoneFromTutorialsActivity
import com.tordevo.kawasaki.rideology.presentation.ui.activities.InfoFromTutorialsActivity
import com.tordevo.kawasaki.rideology.presentation.ui.activities.RenameDoneActivity
import com.tordevo.kawasaki.rideology.presentation.ui.activities.RenameFromTutorialsActivity
import com.tordevo.kawasaki.rideology.presentation.ui.activities.RenameTutorialActivity
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.ble_connection.ScanningFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The settings tab's list and the tutorial pages it leads to.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsListTest {

    @After
    fun off() = ConnScreens.switchOff()

    @Test
    fun settingsListShowsNoBikeConnectedAndLeadsToPairingAndTheTutorials() {
        // Passing null gives freshPhone no bike state, and the assertions below then expect the
        // pairing row to hide both its name and its signal.
        ConnScreens.freshPhone(null)
        val main = AppRun.start().get()
        val list = ConnScreens.settingsList(main)

        val pairingRow = ConnScreens.row(list, 1)
        assertEquals(View.INVISIBLE, pairingRow.findViewById<View>(R.id.name).visibility)
        assertEquals(View.INVISIBLE, pairingRow.findViewById<View>(R.id.signal).visibility)
        // Rows are chosen by index, so any change to the order of the settings list changes which
        // screens these taps open.
        ConnScreens.row(list, 3).performClick()
        ConnScreens.follow(InfoFromTutorialsActivity::class.java)
        ConnScreens.row(list, 4).performClick()
        ConnScreens.follow(RenameFromTutorialsActivity::class.java)
        // After both tutorial screens have been followed, the pairing page is still expected to be
        // the scanning screen.
        assertTrue(ConnScreens.pairing(main) is ScanningFragment)
    }

    @Test
    fun tutorialPagesGoForwardToTheEndOrAreSkipped() {
        ConnScreens.freshPhone(null)
        val main = AppRun.start().get()
        val list = ConnScreens.settingsList(main)

        ConnScreens.row(list, 3).performClick()
        ConnScreens.follow(InfoFromTutorialsActivity::class.java).findViewById<View>(R.id.btnStart).performClick()
        val clear = ConnScreens.follow(ClearDevicesTutorialActivity::class.java)
        val next = clear.findViewById<Button>(R.id.btnNext)
        // Five taps on Next move the pager from page 0 to page 5, the last page. There Next reads
        // "Done" and Skip is hidden, and one more tap finishes the activity and opens the done
        // screen.
        repeat(5) { next.performClick() }
        assertEquals(5, clear.findViewById<ViewPager2>(R.id.pager).currentItem)
        assertEquals("Done", next.text.toString())
        assertEquals(View.INVISIBLE, clear.findViewById<View>(R.id.btnSkip).visibility)
        next.performClick()
        assertTrue(clear.isFinishing)
        val done = ConnScreens.follow(DoneFromTutorialsActivity::class.java)
        done.findViewById<View>(R.id.btnExit).performClick()
        assertTrue(done.isFinishing)

        ConnScreens.row(list, 4).performClick()
        ConnScreens.follow(RenameFromTutorialsActivity::class.java).findViewById<View>(R.id.btnStart).performClick()
        val rename = ConnScreens.follow(RenameTutorialActivity::class.java)
        // Skip ends the rename tutorial at once, finishing it and opening its own done screen.
        rename.findViewById<View>(R.id.btnSkip).performClick()
        assertTrue(rename.isFinishing)
        ConnScreens.follow(RenameDoneActivity::class.java).findViewById<View>(R.id.btnExit).performClick()

        // recreated by the system, a tutorial page keeps its layout
        val again = Robolectric.buildActivity(ClearDevicesTutorialActivity::class.java).setup().recreate().get()
        // "f0" is the tag that ViewPager2's fragment adapter gives the page at position 0. Its
        // first child is expected to hold the first clear-devices text again after recreation.
        val page = again.supportFragmentManager.findFragmentByTag("f0")!!.requireView() as ViewGroup
        assertEquals(again.getString(R.string.tutorial_clear_1), (page.getChildAt(0) as TextView).text.toString())
    }
}
