/*
 * Declares two callbacks, for blocking and unblocking navigation from settings.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.general_settings

interface SettingsFragmentListener {

    fun onBlockNavigationFromSettings()
    fun onUnblockNavigationFromSettings()

}
