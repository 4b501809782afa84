/*
 * Declares two callbacks, for blocking and for unblocking navigation.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.main

interface FragmentBlockerListener {

    fun onBlockNavigation()
    fun onUnblockNavigation()

}
