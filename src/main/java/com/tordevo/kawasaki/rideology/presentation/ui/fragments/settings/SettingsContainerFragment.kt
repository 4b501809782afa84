/*
 * Hosts the settings list and its detail pages in a single child container, swapping the shown
 * child as the user picks an item or goes back. Every child page is built once with the container
 * and reused, and initListeners points each child's callbacks back here. Each callback answers
 * with a replace transaction into R.id.fragmentContainer. Opening a detail page usually asks the
 * outer listener to block navigation, and returning to the list may unblock it. The contact page
 * is reached only after a stored privacy-acceptance flag is true or the user accepts on the
 * privacy page.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tordevo.kawasaki.rideology.R
import com.tordevo.kawasaki.rideology.data.data_source.ble_connection.BLEManager
import com.tordevo.kawasaki.rideology.domain.model.settings.SettingItem
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.ble_connection.ConnectionFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.about.AboutFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.about.AboutFragmentListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.contact.ContactFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.contact.ContactFragmentListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.manual.ManualFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.manual.ManualFragmentListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.privacy_policy.PrivacyPolicyFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.privacy_policy.PrivacyPolicyFragmentListener
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.terms_and_conditions.TermsAndConditionsFragment
import com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.terms_and_conditions.TermsAndConditionsFragmentListener

/**
 * Implements the listener interface of every child page, so each child reports its navigation
 * events to this container.
 */
class SettingsContainerFragment :
    Fragment(),
    SettingsFragment.Listener,
    ConnectionFragment.Listener,
    AboutFragmentListener,
    ContactFragmentListener,
    PrivacyPolicyFragmentListener,
    TermsAndConditionsFragmentListener,
    ManualFragmentListener {


    /**
     * Outer host listener; it stays null until setListener is called, and every use goes through
     * ?. so block and unblock requests are simply dropped while it is unset.
     */
    private var mListener: SettingsContainerFragmentListener? = null
    /**
     * The child pages are created eagerly and live as long as this container, so each replace
     * shows the same instance again and any flag set on it earlier carries over.
     */
    private var mSettingsFragment: SettingsFragment = SettingsFragment()
    private var mConnectionFragment: ConnectionFragment = ConnectionFragment()
    private var mPrivacyPolicyFragment: PrivacyPolicyFragment = PrivacyPolicyFragment()
    private var mTermsAndConditionsFragment: TermsAndConditionsFragment = TermsAndConditionsFragment()
    private var mAboutApplicationFragment: AboutFragment = AboutFragment()
    private var mContactFragment: ContactFragment = ContactFragment()
    private var mManualFragment: ManualFragment = ManualFragment()

    companion object {
        private const val TAG: String = "SettingsContainerFragment"

        const val AUTH_USER: String = "trial"
        const val AUTH_PASSWORD: String = "PLACEHOLDER_PASSWORD"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false; the framework attaches the returned view.
        val view = inflater.inflate(R.layout.new_settings_container_fragment, container, false)
        // Passing true skips the slide animation and the unblock call on the first display.
        // commit() only schedules the swap, so initListeners below still runs before the child is
        // attached.
        setSettingsFragment(true)
        initListeners()

        return view
    }

    override fun onItemClicked(item: SettingItem) {
        // Any other SettingItem value falls to else and leaves the current page unchanged.
        when (item) {
            SettingItem.VEHICLE_PAIRING -> {
                setConnectionFragment()
            }
            SettingItem.TERMS_CONDITIONS -> {
                setTermsAndConditionsFragment()
            }
            SettingItem.PRIVACY_POLICY -> {
                // Reset to false because the reused instance may still hold true from an earlier
                // CONTACT tap.
                mPrivacyPolicyFragment.openFromContactPage(false)
                setPrivacyAndPolicyFragment()
            }
            SettingItem.ABOUT -> {
                setAboutFragment()
            }
            SettingItem.CONTACT -> {
                // Reads a private preference file (mode 0); a missing key defaults to false, so
                // the first contact tap always lands on the privacy page.
                if (!requireContext()
                    .getSharedPreferences(
                        "IS_PRIVACY_POLICY_ACCEPTED",
                        0
                    )
                    .getBoolean("IS_PRIVACY_POLICY_ACCEPTED", false)
                ) {
                    // Navigates to privacy policy fragment for accepting privacy policy if not already done
                    mPrivacyPolicyFragment.openFromContactPage(true)
                    setPrivacyAndPolicyFragment()
                } else {
                    // Privacy policy already accepted, open the contact page directly
                    setContactFragment()
                }
            }
            SettingItem.MANUAL -> {
                setManualFragment()
            }
            else -> Unit
        }
    }

    override fun onBackToSettings() {
        Log.i(TAG, "onBackToSettings")
        // Passes false, so the return is animated and navigation is unblocked when a device is
        // held.
        setSettingsFragment(false)
    }

    override fun onBackFromAbout() {
        Log.i(TAG, "onBackFromAbout")
        setSettingsFragment(false)
    }

    /**
     * Only logs; the shown page does not change.
     */
    override fun onShowManual() {
        Log.i(TAG, "onShowManual")
    }

    override fun onShowPrivacyPolicy() {
        Log.i(TAG, "onShowPrivacyPolicy")
    }

    override fun onShowContact() {
        Log.i(TAG, "onShowContact")
    }

    override fun onBackFromContact() {
        Log.i(TAG, "onBackFromContact")
        setSettingsFragment(false)
    }

    override fun onBackFromPrivacyPolicy() {
        Log.i(TAG, "onBackFromPrivacyPolicy")
        setSettingsFragment(false)
    }

    override fun onDeclinePrivacyPolicy() {
        Log.i(TAG, "onDeclinePrivacyPolicy")
        // Declining returns to the settings list and unblocks navigation even when no device is
        // connected.
        setBackToPrivacyPolicy()
    }

    override fun onAcceptPrivacyPolicy() {
        Log.i(TAG, "onAcceptPrivacyPolicy")
        // Accepting goes straight to the contact page; nothing here stores the acceptance.
        setContactFragment()
    }

    override fun onBackFromTermsAndConditions() {
        Log.i(TAG, "onBackFromTermsAndConditions")
        setSettingsFragment(false)
    }

    override fun onBackFromManual() {
        Log.i(TAG, "onBackFromManual")
        setSettingsFragment(false)
    }

    /**
     * Must be set before the user navigates, or the block and unblock requests to the host are
     * lost.
     */
    fun setListener(listener: SettingsContainerFragmentListener) {
        this.mListener = listener
    }

    private fun initListeners() {
        mSettingsFragment.setListener(this)
        mConnectionFragment.setListener(this)
        mAboutApplicationFragment.setListener(this)
        mContactFragment.setListener(this)
        mPrivacyPolicyFragment.setListener(this)
        mTermsAndConditionsFragment.setListener(this)
        mManualFragment.setListener(this)
    }

    /**
     * Example: firstLaunch true gives a plain replace; false with no device also gives a plain
     * replace with no unblock; false with a device slides the list in and unblocks the host.
     */
    private fun setSettingsFragment(firstLaunch: Boolean) {
        Log.i(TAG, "setSettingsFragment: firstLaunch= $firstLaunch")
        val fragmentTransaction = childFragmentManager.beginTransaction()

        if (!firstLaunch) {
            // Unblocking depends on BLEManager.device holding a device; with null the host keeps
            // whatever blocked state it had.
            if (BLEManager.device.get() != null) {
                fragmentTransaction.setCustomAnimations(R.animator.slide_out_left_enter, R.animator.slide_out_left_exit)
                mListener?.onUnblockNavigationFromSettingsContainer()
            }

        }
        fragmentTransaction.replace(R.id.fragmentContainer, mSettingsFragment)
        fragmentTransaction.commit()
    }

    /**
     * Shows the settings list rather than the privacy page, and always animates and unblocks,
     * whatever the device state.
     */
    private fun setBackToPrivacyPolicy() {
        Log.i(TAG, "setBackToPrivacyPolicy")
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.animator.slide_out_left_enter, R.animator.slide_out_left_exit)
        mListener?.onUnblockNavigationFromSettingsContainer()
        fragmentTransaction.replace(R.id.fragmentContainer, mSettingsFragment)
        fragmentTransaction.commit()
    }

    private fun setConnectionFragment() {
        Log.i(TAG, "setConnectionFragment")
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left_enter, R.animator.slide_in_left_exit)
        fragmentTransaction.replace(R.id.fragmentContainer, mConnectionFragment)
        fragmentTransaction.commit()
        // Scanning is started on the kept instance right after the swap is scheduled, then the
        // host is told to block navigation.
        mConnectionFragment.startScanning()
        mListener?.onBlockNavigationFromSettingsContainer()
    }

    private fun setTermsAndConditionsFragment() {
        Log.i(TAG, "setTermsAndConditionsFragment")
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left_enter, R.animator.slide_in_left_exit)
        fragmentTransaction.replace(R.id.fragmentContainer, mTermsAndConditionsFragment)
        fragmentTransaction.commit()
        // Reloaded on every display, so the reused page refreshes its content each time it is
        // opened.
        mTermsAndConditionsFragment.reloadWebSite()
        mListener?.onBlockNavigationFromSettingsContainer()
    }

    /**
     * Unlike the other detail pages, this path sends no block request to the host.
     */
    private fun setPrivacyAndPolicyFragment() {
        Log.i(TAG, "setPrivacyAndPolicyFragment")
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left_enter, R.animator.slide_in_left_exit)
        fragmentTransaction.replace(R.id.fragmentContainer, mPrivacyPolicyFragment)
        fragmentTransaction.commit()
        mPrivacyPolicyFragment.reloadWebSite()
    }

    private fun setAboutFragment() {
        Log.i(TAG, "setAboutFragment")
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left_enter, R.animator.slide_in_left_exit)
        fragmentTransaction.replace(R.id.fragmentContainer, mAboutApplicationFragment)
        fragmentTransaction.commit()
        mListener?.onBlockNavigationFromSettingsContainer()
    }

    /**
     * Reached from the list when acceptance is already stored, or from onAcceptPrivacyPolicy.
     */
    private fun setContactFragment() {
        Log.i(TAG, "setContactFragment")
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left_enter, R.animator.slide_in_left_exit)
        fragmentTransaction.replace(R.id.fragmentContainer, mContactFragment)
        fragmentTransaction.commit()
        mListener?.onBlockNavigationFromSettingsContainer()
    }

    private fun setManualFragment() {
        Log.i(TAG, "setManualFragment")
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.animator.slide_in_left_enter, R.animator.slide_in_left_exit)
        fragmentTransaction.replace(R.id.fragmentContainer, mManualFragment)
        fragmentTransaction.commit()
        mListener?.onBlockNavigationFromSettingsContainer()
    }
}
