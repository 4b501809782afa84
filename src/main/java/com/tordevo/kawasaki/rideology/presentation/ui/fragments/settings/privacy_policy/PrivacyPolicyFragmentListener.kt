/*
 * Callbacks through which the privacy policy screen reports back, accept and decline.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.privacy_policy

interface PrivacyPolicyFragmentListener {

    fun onBackFromPrivacyPolicy()
    fun onAcceptPrivacyPolicy()
    fun onDeclinePrivacyPolicy()

}
