/*
 * Marker interface with no callbacks; ContactPresenter only stores an instance.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.settings.contact

interface ContactPresenterListener
