/*
 * Empty callback contract; TripInfoListFragment stores an instance but calls nothing.
 */
package com.tordevo.kawasaki.rideology.presentation.ui.fragments.riding_log

interface TripInfoListFragmentListener {
}
