/*
 * Pages two settings screens in a FragmentStatePagerAdapter: position 0 yields the vehicle
 * settings fragment and position 1 the general settings fragment, both created once with the
 * adapter and handed back on each request. Whenever the pager asks for the general page, its
 * settings are refreshed before it is returned.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.adapters.general_settings

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.tordevo.kawasaki.rideology.presentation.ui.fragments.general_settings.GeneralSettingsFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.vehicle_settings.VehicleSettingsFragment

class SettingsAdapter(fragmentManager: FragmentManager): FragmentStatePagerAdapter(fragmentManager) {
    companion object{
        private const val TAG = "SettingsAdapter"
        private const val PAGES_COUNT = 2
        const val PAGE_VEHICLE_SETTINGS = 0
        const val PAGE_GENERAL_CONTAINER = 1
    }

    var mFragmentVehicleSettings = VehicleSettingsFragment()
    var mFragmentGeneralSetting = GeneralSettingsFragment()

    // 获取Item对应的Fragment，这里必须是一个Fragment类型
    override fun getItem(position: Int): Fragment {
        // Positions other than the two page constants fall back to the vehicle settings fragment.
        return when (position) {
            PAGE_VEHICLE_SETTINGS -> mFragmentVehicleSettings
            PAGE_GENERAL_CONTAINER -> {
                // updateSettings runs on every getItem call for this page, not only the first.
                mFragmentGeneralSetting.updateSettings()
                mFragmentGeneralSetting
            }
            else -> mFragmentVehicleSettings
        }
    }

    //获取对应Fragment的选项卡的标题，返回一个CharSequence
    override fun getPageTitle(position: Int): CharSequence {

        Log.i(TAG, "getPageTitle")
        // Unknown positions get an empty title instead of an error.
        return when (position) {

            PAGE_VEHICLE_SETTINGS -> "Kawasaki Riding Management"
            PAGE_GENERAL_CONTAINER -> "General"
            else -> ""
        }
    }

    //返回选项卡页面的数量
    override fun getCount(): Int {
        return PAGES_COUNT
    }
}
