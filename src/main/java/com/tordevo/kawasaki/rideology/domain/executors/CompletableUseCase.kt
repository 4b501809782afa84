package com.tordevo.kawasaki.rideology.domain.executors

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers

abstract class CompletableUseCase {

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Builds a [Completable]
     * @return a [Completable] that will be used by the [CompletableUseCase]
     */
    internal abstract fun buildUseCaseCompletable(): Completable

    /**
     * Dispose the subscription
     */
    fun dispose() {
        // After dispose, CompositeDisposable disposes anything added later at once. A later
        // execute on this instance therefore cancels immediately, so the use case cannot be
        // reused.
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    /**
     * Execute the use case.
     */
    fun execute(observer: DisposableCompletableObserver) {
        // The Completable runs on the IO scheduler and the observer is called on the Android main
        // thread.
        val single = this.buildUseCaseCompletable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // subscribeWith returns the observer itself, so the observer is what gets tracked. Earlier
        // subscriptions stay active until dispose.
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
