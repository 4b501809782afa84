/*
 * Callback through which the manual screen reports that the user went back.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.settings.manual

interface ManualFragmentListener {

    fun onBackFromManual()
}
