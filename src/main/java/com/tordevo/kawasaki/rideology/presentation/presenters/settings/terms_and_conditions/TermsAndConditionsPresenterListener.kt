/*
 * Callback the terms presenter uses to ask its view to load a URL.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.settings.terms_and_conditions

interface TermsAndConditionsPresenterListener {
    fun onLoadUrl(url: String)

}
