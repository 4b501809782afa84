/*
 * Shows a two-page settings pager with tabs and a toolbar titled "Tuning": page 0 is vehicle
 * settings and page 1 is general settings. A SettingsPresenter is made with each created view and
 * gets this fragment as its listener, so its callbacks move the pager to a page. Every onStart
 * rebuilds the screen in order: toolbar title, then a new adapter and page listener, then tabs
 * bound to the pager. When a page is selected, the page listener asks that page's fragment,
 * reached through adapter fields, to reload its data.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.general_settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.presentation.presenters.general_settings.SettingsPresenter
import com.tordevo.kawasaki.rideology.presentation.presenters.general_settings.SettingsPresenterListener
import com.tordevo.kawasaki.rideology.presentation.ui.adapters.general_settings.SettingsAdapter
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.main.ToolBarView
import com.tordevo.kawasaki.rideology.presentation.ui.views.main.CustomViewPager
import com.google.android.material.tabs.TabLayout

class SettingsFragment : Fragment() , SettingsPresenterListener {

    companion object {
        private const val TAG = "SettingsFragment"
    }

    /**
     * Replaced on each onStart; the page listener reads the current one to reach the page
     * fragments.
     */
    private var mAdapter: SettingsAdapter? = null
    private var mListener: SettingsFragmentListener? = null
    private var mPresenter: SettingsPresenter? = null
    /**
     * Kept so the listener added on an earlier start can be removed before a new one is added.
     */
    private var mPageChangeListener: ViewPager.OnPageChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(TAG, "onCreateView")
        // A new presenter comes with each created view, and it reports back through the listener
        // methods below.
        mPresenter = SettingsPresenter()
        mPresenter!!.setListener(this)
        return inflater.inflate(R.layout.settings_fragment, container, false)
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
        initUserInterface()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.i(TAG, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Setting currentItem fires onPageSelected only if the page changes, which then refreshes the
     * vehicle page; requireView throws if no view exists yet.
     */
    override fun onShowVehicleSettings() {
        Log.i(TAG, "onShowVehicleSettings")
        requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem = 0
    }

    override fun onShowGeneralSettings() {
        Log.i(TAG, "onShowGeneralSettings")
        requireView().findViewById<CustomViewPager>(R.id.viewPager).currentItem = 1
    }

    fun setListener(listener : SettingsFragmentListener) {
        mListener = listener
    }

    /**
     * The tabs must come after the pager so setupWithViewPager finds an adapter to take page
     * titles from.
     */
    private fun initUserInterface() {
        Log.i(TAG, "initUserInterface")
        initToolBar()
        initViewPager()
        initTabLayout()
    }

    private fun initViewPager() {
        Log.i(TAG, "initViewPager")
        // Uses childFragmentManager so the page fragments are nested in this fragment.
        mAdapter = SettingsAdapter(childFragmentManager)
        requireView().findViewById<CustomViewPager>(R.id.viewPager).adapter = mAdapter
        // onStart can run many times, for example after returning from the background; without
        // this removal, listeners would pile up and each page change would refresh the page once
        // per start.
        mPageChangeListener?.let { requireView().findViewById<CustomViewPager>(R.id.viewPager).removeOnPageChangeListener(it) }
        mPageChangeListener = object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                Log.i(TAG, "onPageSelected: " + position)
                // Positions other than 0 and 1 are ignored.
                when(position) {
                    0 -> {
                        // Vehicle Settings //
                        mAdapter!!.mFragmentVehicleSettings.updateVehicleInfo()
                    }
                    1 -> {
                        // General Settings //
                        mAdapter!!.mFragmentGeneralSetting.updateSettings()
                    }
                }
            }
        }
        requireView().findViewById<CustomViewPager>(R.id.viewPager).addOnPageChangeListener(mPageChangeListener!!)
    }

    private fun initTabLayout() {
        Log.i(TAG, "initTabLayout")
        // Builds one tab per adapter page, with titles from the adapter, and keeps tab selection
        // and pager position in sync both ways.
        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById<CustomViewPager>(R.id.viewPager))
    }

    private fun initToolBar() {
        Log.i(TAG, "initToolBar")
        requireView().findViewById<ToolBarView>(R.id.tool_bar).setTitle("Tuning")
    }

}
