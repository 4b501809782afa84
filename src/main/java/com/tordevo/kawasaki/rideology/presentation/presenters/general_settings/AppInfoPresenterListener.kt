/*
 * Implemented by the view to switch the visible screen. Only About gets a first-launch flag.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.general_settings

interface AppInfoPresenterListener {
    fun onShowAboutScreen(firstLaunch: Boolean)
    fun onShowManualScreen()
    fun onShowPrivacyPolicyScreen()
    fun onShowContactScreen()
}
