/*
 * Callback through which the contact screen reports that the user went back.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.contact

interface ContactFragmentListener {

    fun onBackFromContact()
}
