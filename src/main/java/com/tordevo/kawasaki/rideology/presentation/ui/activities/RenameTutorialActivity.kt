/*
 * Runs a four-page rename tutorial in a swipeable pager, with each page a RenameFragment built
 * from its own layout. A page-change callback keeps the Next button labelled for the current page,
 * and a tab strip follows the pager. Skip and Next on the last page both open RenameDoneActivity
 * and close this screen. Back moves one page back until the first page.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.RenameFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class RenameTutorialActivity : androidx.fragment.app.FragmentActivity() {
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rename_tutorial_activity)

        val pageAdapter = TutorialPagerAdapter(this)
        viewPager = findViewById(R.id.pager)
        viewPager.adapter = pageAdapter
        // The label is "Done" only when the selected position equals itemCount - 1. With four
        // pages that is position 3.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                findViewById<Button>(R.id.btnNext).text =
                    if (position == pageAdapter.itemCount - 1) "Done" else "Next"
            }
        })

        tabLayout = findViewById(R.id.tabLayout)
        // The empty lambda sets no text or icon, so each page gets one unlabelled tab. Passing
        // true makes the tabs refresh when the adapter's data changes.
        TabLayoutMediator(tabLayout, viewPager, true) { _, _ ->
        }.attach()

        findViewById<Button>(R.id.btnSkip).setOnClickListener {
            finishActivity()
        }

        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // From positions 0 to 2 this moves forward one page. Position 3 finishes instead.
            if (viewPager.currentItem != pageAdapter.itemCount - 1) {
                viewPager.setCurrentItem(viewPager.currentItem + 1)
            } else {
                finishActivity()
            }
        }
    }

    /**
     * Calling finish() after starting the done screen removes this tutorial from the back stack.
     */
    private fun finishActivity() {
        startActivity(RenameDoneActivity.newIntent(this))
        finish()
    }

    /**
     * Only on page 0 does the default back handling run.
     */
    override fun onBackPressed() {
        if (viewPager.currentItem == 0) {
            super.onBackPressed()
        } else {
            // Go to the previous step in the wizard
            viewPager.currentItem = (viewPager.currentItem - 1)
        }
    }

    private inner class TutorialPagerAdapter(fa: androidx.fragment.app.FragmentActivity) : FragmentStateAdapter(fa) {
        /**
         * The last-page checks use this count, so a new page also needs a branch in
         * createFragment.
         */
        override fun getItemCount(): Int = 4

        override fun createFragment(position: Int): androidx.fragment.app.Fragment = when (position) {
            0 -> RenameFragment.newInstance(R.layout.rename_1_fragment)
            1 -> RenameFragment.newInstance(R.layout.rename_2_fragment)
            2 -> RenameFragment.newInstance(R.layout.rename_3_fragment)
            else -> RenameFragment.newInstance(R.layout.rename_4_fragment)
        }
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, RenameTutorialActivity::class.java)
        }
    }


}
