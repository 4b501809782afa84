/*
 * Callbacks through which the About screen reports leaving and screen requests.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.about

interface AboutFragmentListener {

    fun onBackFromAbout()

    fun onShowManual()
    fun onShowContact()
    fun onShowPrivacyPolicy()
}
