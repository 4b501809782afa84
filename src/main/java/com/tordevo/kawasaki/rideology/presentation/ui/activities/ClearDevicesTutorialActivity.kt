/*
 * Runs a six-page swipeable tutorial, where each page inflates its own layout, and then hands off
 * to one of two completion screens. onCreate wires up the pager, the tab indicator and the Skip
 * and Next buttons, and a page-change callback updates those buttons on the last page. The
 * from-pairing extra set in newIntent is read only in finishActivity, where it picks which
 * completion screen follows. Back moves one page at a time until the first page, where the default
 * behaviour applies.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.RenameFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class ClearDevicesTutorialActivity : FragmentActivity() {

    companion object {

        /**
         * Extra key read back in finishActivity; a missing extra reads as false.
         */
        private const val INTENT_FROM_PAIRING = "from_pairing"

        /**
         * When callers leave out fromPairing it stays false, as InfoFromTutorialsActivity does,
         * and the tutorial ends on DoneFromTutorialsActivity. InfoFromPairingActivity passes true.
         */
        fun newIntent(
            context: Context,
            fromPairing: Boolean = false
        ): Intent {
            val intent = Intent(context, ClearDevicesTutorialActivity::class.java)
            intent.putExtra(INTENT_FROM_PAIRING, fromPairing)
            return intent
        }
    }

    /**
     * Assigned in onCreate; onBackPressed reads it, so it depends on onCreate having run first.
     */
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.clear_devices_tutorial_activity)

        // ViewPager and its adapter use support library
        // fragments, so use support library FragmentManager.
        val adapter = TutorialPagerAdapter(this)
        viewPager = findViewById(R.id.pager)
        viewPager.adapter = adapter

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // itemCount is 6, so the last index is 5: position 5 shows Done and positions 0
                // through 4 show Next.
                findViewById<Button>(R.id.btnNext).text = if (position == adapter.itemCount - 1) {
                    "Done"
                } else "Next"
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the other
                // views do not shift on the last page.
                findViewById<Button>(R.id.btnSkip).visibility =
                    if (position == adapter.itemCount - 1) View.INVISIBLE else View.VISIBLE
            }
        })

        tabLayout = findViewById(R.id.tabLayout)
        // The empty configuration lambda gives the tabs no text or icon, so the strip acts only as
        // a page indicator. Passing true makes the mediator rebuild the tabs when the adapter
        // reports data changes.
        TabLayoutMediator(tabLayout, viewPager, true) { _, _ ->
        }.attach()

        // Skip ends the tutorial the same way Done does, on any page.
        findViewById<Button>(R.id.btnSkip).setOnClickListener {
            finishActivity()
        }

        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // On pages 0 to 4 this moves forward one page, for example from 2 to 3. On page 5 the
            // button reads Done and ends the tutorial.
            if (viewPager.currentItem != adapter.itemCount - 1) {
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                finishActivity()
            }
        }
    }

    private fun finishActivity() {
        // The tutorial is finished after the completion screen is started, so Back from that
        // screen does not return here.
        startActivity(
            if (intent.getBooleanExtra(INTENT_FROM_PAIRING, false)) {
                DoneFromPairingActivity.newIntent(this@ClearDevicesTutorialActivity)
            } else {
                DoneFromTutorialsActivity.newIntent(this@ClearDevicesTutorialActivity)
            }
        )
        finish()
    }

    override fun onBackPressed() {
        if (viewPager.currentItem == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed()
        } else {
            // Otherwise, select the previous step.
            viewPager.currentItem = viewPager.currentItem - 1
        }
    }

    private inner class TutorialPagerAdapter(fragmentActivity: FragmentActivity) :
        FragmentStateAdapter(fragmentActivity) {
        /**
         * Fixed page count; the Next/Done logic and the last-page checks all derive from it.
         */
        override fun getItemCount(): Int = 6

        override fun createFragment(position: Int): Fragment {
            // Positions 0 to 4 map in order to the first five layouts. The else branch covers
            // position 5, and any other value, with the sixth.
            return when (position) {
                0 -> RenameFragment.newInstance(R.layout.clear_devices_1_fragment)
                1 -> RenameFragment.newInstance(R.layout.clear_devices_2_fragment)
                2 -> RenameFragment.newInstance(R.layout.clear_devices_3_fragment)
                3 -> RenameFragment.newInstance(R.layout.clear_devices_4_fragment)
                4 -> RenameFragment.newInstance(R.layout.clear_devices_5_fragment)
                else -> RenameFragment.newInstance(R.layout.clear_devices_6_fragment)
            }
        }
    }
}
