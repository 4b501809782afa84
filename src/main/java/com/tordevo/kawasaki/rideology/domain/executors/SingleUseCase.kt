/*
 * Runs a Single built by a subclass on the RxJava io scheduler and delivers its result on the
 * Android main thread, keeping every subscription in one CompositeDisposable. Once dispose is
 * called the composite stays disposed, so any later execute has its subscription disposed at once.
 */
package com.tordevo.kawasaki.rideology.domain.executors

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Abstract class for a UseCase
 */
@Suppress("PropertyName")
abstract class SingleUseCase<T, in Params> {

    private val disposables: CompositeDisposable = CompositeDisposable()

    internal abstract fun buildUseCaseSingle(params: Params?): Single<T>

    fun dispose() {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    fun isDisposed(): Boolean {
        return disposables.isDisposed
    }

    fun execute(observer: DisposableSingleObserver<T>, params: Params) {
        val single: Single<T> = this.buildUseCaseSingle(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // subscribeWith returns the observer itself, which is the Disposable kept here.
        addDisposable(single.subscribeWith(observer))
    }

    /**
     * Create disposable
     * @param disposable to add to the disposables/CompositeDisposable
     */
    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
