/*
 * Marker interface with no callbacks; AboutPresenter only stores an instance.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.settings.about

interface AboutPresenterListener
