package com.tordevo.kawasaki.rideology.presentation.presenters

abstract class Presenter<T : Presenter.View> {

    interface View

    /**
     * Null until a view is attached; subclasses reach it only through safe calls.
     */
    var view: T? = null

    fun initialize() {}
}
