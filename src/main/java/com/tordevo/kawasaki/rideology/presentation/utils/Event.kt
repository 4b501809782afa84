package com.tordevo.kawasaki.rideology.presentation.utils

/**
 * A value posted through LiveData that is to be acted on once: the first reader takes it with
 * getContentIfNotHandled, later readers get null; peekContent reads it without taking it.
 */
class Event<out T>(private val content: T) {
    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }

    fun peekContent(): T = content
}
