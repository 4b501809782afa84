/*
 * Lets the settings container ask its host to block or allow navigation.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings

interface SettingsContainerFragmentListener {
    fun onBlockNavigationFromSettingsContainer()
    fun onUnblockNavigationFromSettingsContainer()
}
