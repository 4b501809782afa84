/*
 * Callback PrivacyPolicyPresenter uses to ask its host to load a page.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.settings.privacy_policy

interface PrivacyPolicyPresenterListener {

    fun onLoadUrl(url: String)

}
