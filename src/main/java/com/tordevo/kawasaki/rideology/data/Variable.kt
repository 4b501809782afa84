package com.tordevo.kawasaki.rideology.data

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Holds the latest value and publishes each later change.
 */
class Variable<T> {

    private var value: T
    private val publishSubject = PublishSubject.create<T>()

    /**
     * Made with null or with no value, it holds null until the first set, and get() returns that
     * null whatever T is.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(value: T?) {
        this.value = value as T
    }

    constructor() : this(null)

    @Synchronized
    fun get(): T {
        return this.value
    }

    // Null values are ignored and not emitted
    @Synchronized
    fun set(value: T) {
        if (value != null) {
            this.value = value
            publishSubject.onNext(value)
        }
    }

    /**
     * PublishSubject emits only values set after subscribing. Call get() for the current value.
     */
    fun asObservable(): Observable<T> {
        return publishSubject
    }
}
