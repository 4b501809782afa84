/*
 * Starts the whole app under Robolectric through AppRun and checks what a first launch leaves
 * behind. It checks that the sample riding log is stored and found again, that the main pager is
 * shown with portrait orientation declared, and that each bottom-bar item brings its own screen
 * forward.
 */
package com.tordevo.kawasaki.rideology

import android.content.pm.ActivityInfo
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.tordevo.kawasaki.rideology.data.data_source.SharedPreferencesManager
import com.tordevo.kawasaki.rideology.data.entities.ble_connection.VehicleModel
import com.tordevo.kawasaki.rideology.data.repositories.riding_log.RidingLogRepository
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.SettingsContainerFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.general_settings.SettingsFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_information.RiderInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /** The preferences outlive a test (SharedPreferencesManager keeps the first app's): each start is a new phone's. */
    @Before
    fun freshPreferences() = SharedPreferencesManager.clearAllData()

    @Test
    fun startStoresTheSampleRideAndOpensTheMainScreen() {
        AppRun.bluetooth()
        val main = AppRun.start().get()

        // The test treats -1 as no sample stored; any other value is the id created during the
        // splash start.
        val sampleID = RidingLogRepository.getSampleRidingLogID()
        assertNotEquals(-1, sampleID)
        // the stored rows are those of the bundled sample (found again by its fixed position)
        assertEquals(sampleID, RidingLogRepository.identifySampleRidingLog())
        // Model 0's header list must hold exactly the sample, so the start stored no other ride
        // for that model.
        assertEquals(listOf(sampleID), RidingLogRepository.getListOfRidingLogHeaderFor(VehicleModel(0))!!.map { it.id })
        // isShown holds only if the pager and all its ancestors are visible and attached.
        assertTrue(main.findViewById<ViewPager>(R.id.viewPager).isShown)
        // the screens are built once: turning the phone doesn't rebuild them
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.packageManager.getActivityInfo(main.componentName, 0).screenOrientation)
    }

    @Test
    fun bottomBarShowsEachTab() {
        // Bluetooth is on but no bike is switched on, so the tabs must open without any
        // connection.
        AppRun.bluetooth(null)
        val main = AppRun.start().get()
        // The list ends on the vehicle-info tab at page 0, so returning to the first page after
        // the others is checked too.
        val tabs = listOf(Triple(R.id.nav_trip_log, 1, TripFragment::class.java), Triple(R.id.nav_tunning, 2, SettingsFragment::class.java),
            Triple(R.id.nav_settings, 3, SettingsContainerFragment::class.java), Triple(R.id.nav_vehicle_info, 0, RiderInfoFragment::class.java))

        for ((item, page, screen) in tabs) {
            val pager = AppRun.tab(main, item) as ViewPager
            assertEquals(page, pager.currentItem)
            val shown = (pager.adapter as FragmentPagerAdapter).getItem(page)
            // One assertion per tab: the expected fragment class at that page, resumed, with its
            // view shown.
            assertTrue(screen.isInstance(shown) && shown.isResumed && shown.requireView().isShown)
        }
    }
}
