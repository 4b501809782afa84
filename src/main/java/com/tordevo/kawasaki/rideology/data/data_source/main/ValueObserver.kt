/*
 * Adapts an RxJava Observer to a ValueChangeListener: each onNext value is stored and passed on,
 * and errors and completion are ignored. unSubscribe disposes the Disposable kept from onSubscribe
 * and does nothing if none has arrived.
 */
package com.tordevo.kawasaki.rideology.data.data_source.main

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ValueObserver<T>(listener: ValueChangeListener<T>) : Observer<T> {
    private var value: T? = null
    private var sListener = listener
    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        this.disposable = d
    }

    override fun onNext(value: T) {
        this.value = value
        sListener.onValueChanged(value)
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}

    fun unSubscribe() {
        disposable?.dispose()
    }

    abstract class ValueChangeListener<T> {
        abstract fun onValueChanged(value: T)
    }
}
