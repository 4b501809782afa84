/*
 * Supplies the four main tabs of a FragmentPagerAdapter, mapping each page constant to one
 * fragment and title. Because the FragmentManager may hand back an existing fragment, for example
 * one restored after recreation, instead of the one getItem would return, instantiateItem
 * re-points the fields at the fragment really shown and re-attaches any stored listener. The
 * set...Listener methods both remember a listener and apply it to the current fragment, so they
 * work whether called before or after the pages are created.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.main

import android.util.Log
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.tordevo.kawasaki.rideology.presentation.ui.fragments.general_settings.SettingsFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.general_settings.SettingsFragmentListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log.TripFragmentListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.SettingsContainerFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.SettingsContainerFragmentListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_information.RiderInfoFragment

class MainAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    companion object {
        private const val TAG = "MainAdapter"
        private const val PAGES_COUNT = 4

        const val PAGE_VEHICLE_INFO = 0
        const val PAGE_TRIP_LOG = 1
        const val PAGE_TUNNING = 2
        const val PAGE_SETTINGS = 3
    }

    /**
     * Initial instances; instantiateItem may replace them with the fragments the FragmentManager
     * actually attaches.
     */
    private var mFragmentTripLog = TripFragment()
    private var mFragmentTuning = SettingsFragment()
    private var mFragmentSettings = SettingsContainerFragment()
    var fragmentRiderInfo = RiderInfoFragment()

    /**
     * Listeners kept so they can be re-applied whenever instantiateItem swaps in a different
     * fragment instance; null means none set yet.
     */
    private var mTuningListener: SettingsFragmentListener? = null
    private var mSettingsContainerListener: SettingsContainerFragmentListener? = null
    private var mTripLogListener: TripFragmentListener? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        when (position) {
            // The safe cast leaves the field unchanged if the fragment at this position is of an
            // unexpected type.
            PAGE_VEHICLE_INFO -> (fragment as? RiderInfoFragment)?.let { fragmentRiderInfo = it }
            PAGE_TRIP_LOG -> (fragment as? TripFragment)?.let { f ->
                mFragmentTripLog = f
                mTripLogListener?.let { f.setListener(it) }
            }
            PAGE_TUNNING -> (fragment as? SettingsFragment)?.let { f ->
                mFragmentTuning = f
                mTuningListener?.let { f.setListener(it) }
            }
            PAGE_SETTINGS -> (fragment as? SettingsContainerFragment)?.let { f ->
                mFragmentSettings = f
                mSettingsContainerListener?.let { f.setListener(it) }
            }
        }
        return fragment
    }

    //返回 每个选项卡页面中 fragment的实例
    override fun getItem(position: Int): Fragment = when (position) {

        PAGE_VEHICLE_INFO -> fragmentRiderInfo
        PAGE_TRIP_LOG -> mFragmentTripLog
        PAGE_TUNNING -> mFragmentTuning
        PAGE_SETTINGS -> mFragmentSettings
        else -> fragmentRiderInfo
    }

    //获取对应Fragment的选项卡的标题，返回一个字符串
    override fun getPageTitle(position: Int): CharSequence = when (position) {
        PAGE_VEHICLE_INFO -> "Vehicle Info"
        PAGE_TRIP_LOG -> "Riding Log"
        PAGE_TUNNING -> "Tuning"
        PAGE_SETTINGS -> "Settings"
        else -> "unknown"
    }

    //返回选项卡页面的数量
    override fun getCount(): Int = PAGES_COUNT

    /**
     * Storing the listener as well as setting it lets instantiateItem attach it to a restored
     * fragment that never received this call.
     */
    fun setTuningListener(listener: SettingsFragmentListener) {

        Log.i(TAG, "setTuningListener")
        mTuningListener = listener
        mFragmentTuning.setListener(listener)
    }

    fun setSettingsContainerListener(listener: SettingsContainerFragmentListener) {

        Log.i(TAG, "setSettingsContainerListener")
        mSettingsContainerListener = listener
        mFragmentSettings.setListener(listener)
    }

    fun setTripLogListener(listener: TripFragmentListener) {

        Log.i(TAG, "setTripLogListener")
        mTripLogListener = listener
        mFragmentTripLog.setListener(listener)
    }
}
