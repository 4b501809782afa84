/*
 * Lets the terms fragment report that its back button was pressed.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.terms_and_conditions

interface TermsAndConditionsFragmentListener {

    fun onBackFromTermsAndConditions()
}
