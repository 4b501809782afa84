/*
 * Marker interface with no callbacks; ManualPresenter only stores an instance.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters.settings.manual

interface ManualPresenterListener
