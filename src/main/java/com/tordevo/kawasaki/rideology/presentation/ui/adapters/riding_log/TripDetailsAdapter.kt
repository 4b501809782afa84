/*
 * Supplies a two-page pager, with TripInfoListFragment at page 0 and TripChartFragment at page 1.
 * getItem hands out the fragments held in the two properties. instantiateItem replaces those
 * properties with whatever fragment the base class returns for each page, so they point at the
 * fragment actually attached.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log

import android.util.Log
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripChartFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripInfoListFragment

class TripDetailsAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    companion object {

        const val PAGE_LIST = 0
        const val PAGE_CHART = PAGE_LIST + 1
        /**
         * PAGE_LIST 0 and PAGE_CHART 1 give a count of 2.
         */
        private const val PAGES_COUNT = PAGE_CHART + 1

        private const val TAG: String = "TripDetailsAdapter"

    }

    /**
     * Created once with the adapter and replaced in instantiateItem by any instances the fragment
     * manager restores, so callers can reach the shown pages through these properties.
     */
    var tripInfoListFragment = TripInfoListFragment()
        private set
    var tripInfoChartFragment = TripChartFragment()
        private set


    override fun getCount(): Int {

        return PAGES_COUNT
    }

    override fun getItem(position: Int): Fragment {

        Log.i(TAG, "getItem: position= $position")

        return when(position) {
            PAGE_LIST -> tripInfoListFragment
            PAGE_CHART -> tripInfoChartFragment
            else -> Fragment()
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // FragmentPagerAdapter reuses a fragment already in the fragment manager for this page and
        // calls getItem only when none exists.
        val fragment = super.instantiateItem(container, position)
        when (position) {
            // The safe cast leaves the property unchanged if the returned fragment has another
            // type.
            PAGE_LIST -> (fragment as? TripInfoListFragment)?.let { tripInfoListFragment = it }
            PAGE_CHART -> (fragment as? TripChartFragment)?.let { tripInfoChartFragment = it }
        }
        return fragment
    }
}
