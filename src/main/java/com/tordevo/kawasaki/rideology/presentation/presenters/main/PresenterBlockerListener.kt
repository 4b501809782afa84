/*
 * Declares a two-method callback contract for blocking and unblocking navigation.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.main

interface PresenterBlockerListener {

    fun onBlockNavigation()
    fun onUnblockNavigation()
}
