/*
 * Base presenter holding a nullable view, so subclasses' view?. calls do nothing until setView
 * runs.
 */
package com.tordevo.kawasaki.rideology.presentation.presenters

abstract class Presenter<T : Presenter.View> {

    interface View

    /**
     * JvmName keeps these accessors from clashing on the JVM with the explicit getView and setView
     * below.
     */
    @get:JvmName("view") @set:JvmName("view")
    var view: T? = null

    fun getView() = view

    @Suppress("UNCHECKED_CAST")
    fun setView(view: Presenter.View) {
        this.view = view as T
    }

    fun initialize() {}
}
