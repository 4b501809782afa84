package com.tordevo.kawasaki.rideology.presentation.ui.adapters.riding_log

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripChartFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripInfoListFragment

class TripDetailsAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    companion object {

        /**
         * Page indices run from 0 without gaps, and PAGES_COUNT is one past the last. A new page
         * must go before PAGES_COUNT so it is counted.
         */
        const val PAGE_LIST = 0
        const val PAGE_CHART = PAGE_LIST + 1
        private const val PAGES_COUNT = PAGE_CHART + 1

        private const val TAG: String = "TripDetailsAdapter"

    }

    /**
     * Created once with the adapter. getItem returns these same instances, so callers can reach
     * the pages through these properties.
     */
    val tripInfoListFragment = TripInfoListFragment()
    val tripInfoChartFragment = TripChartFragment()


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
}
